/*
 * Keeps revoked tokens mapped to a deadline set when each is added. Lookup checks membership only
 * and ignores the deadline, so a token stays blocked until clearExpiredTokens removes the ones
 * whose deadline has passed.
 */
package ru.solnovex.spo.security.jwt.blacklist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class JwtTokensBlackList {
    private final ExpiredCalculator expiredCalculator;
    /**
     * Being static, this one map is shared by every instance; the concurrent map lets request
     * threads add and read while cleanup runs.
     */
    private static final Map<String, Long> blackList = new ConcurrentHashMap<>();

    public void addToken(String token) {
        // Adding a token that is already present replaces its deadline, pushing its removal later.
        blackList.put(token, expiredCalculator.calculateExpiredTime());
    }

    public boolean isTokenInBlackList(String token) {
        return blackList.containsKey(token);
    }

    public void clearExpiredTokens() {
        for (String expiredToken : findExpiredTokens()) {
            blackList.remove(expiredToken);
        }
    }

    private List<String> findExpiredTokens() {
        // Filtering a copy gives a stable snapshot, so tokens added during the scan are left for a
        // later run.
        return new HashMap<>(blackList).entrySet().stream().filter(entry -> expiredCalculator.isExpired(entry.getValue()))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
