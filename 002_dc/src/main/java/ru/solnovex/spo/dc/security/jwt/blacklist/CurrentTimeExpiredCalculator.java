/*
 * Computes a token expiry deadline in epoch milliseconds as now plus the configured lifetime, and
 * tells whether a stored deadline has passed.
 */
package ru.solnovex.spo.dc.security.jwt.blacklist;

import org.springframework.stereotype.Component;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.dc.config.JwtConfig;

@Component
@RequiredArgsConstructor
public class CurrentTimeExpiredCalculator implements ExpiredCalculator {

    private final JwtConfig jwtConfig;

    @Override
    public Long calculateExpiredTime() {
        // The setting is multiplied by 1000 into milliseconds: 3600 gives now plus 3,600,000 ms.
        return System.currentTimeMillis() + (jwtConfig.getExpired() * 1000L);
    }

    @Override
    public boolean isExpired(Long time) {
        // A deadline equal to the current millisecond does not count as expired yet.
        return System.currentTimeMillis() - time > 0;
    }
}
