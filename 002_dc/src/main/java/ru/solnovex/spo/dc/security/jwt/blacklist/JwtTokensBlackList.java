/*
 * Keeps revoked JWT strings in a map keyed by token, each paired with the deadline the
 * ExpiredCalculator gave when it was added. Lookups check only whether the token is present, so a
 * token stays blocked until clearExpiredTokens removes the entries whose deadline the calculator
 * reports as passed.
 */
package ru.solnovex.spo.dc.security.jwt.blacklist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import lombok.RequiredArgsConstructor;

@Component
@RequiredArgsConstructor
public class JwtTokensBlackList {

    private final ExpiredCalculator expiredCalculator;

    /**
     * The map is static, so every instance shares one set of tokens, and the concurrent map lets
     * add, lookup and cleanup run on different threads.
     */
    private static final Map<String, Long> blackList = new ConcurrentHashMap<>();

    public void addToken(String token){
        // Adding a token again overwrites its deadline, which extends its time in the list.
        blackList.put(token, expiredCalculator.calculateExpiredTime());
    }

    public boolean isTokenInBlackList(String token){
        return blackList.containsKey(token);
    }

    public void clearExpiredTokens(){
        for(var token : findExpiredTokens()){
            blackList.remove(token);
        }
    }

    private List<String> findExpiredTokens(){
        // The scan works on a copy taken at the start, so tokens added while it runs are left for
        // a later call.
        return new HashMap<>(blackList)
            .entrySet()
            .stream()
            .filter(entry -> expiredCalculator.isExpired(entry.getValue()))
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }
}
