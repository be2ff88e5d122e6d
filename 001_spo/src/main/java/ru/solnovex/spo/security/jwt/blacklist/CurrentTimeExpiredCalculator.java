/*
 * Sets blacklist deadlines in epoch milliseconds as the current time plus the configured lifetime,
 * and reports whether a deadline has passed.
 */
package ru.solnovex.spo.security.jwt.blacklist;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.JwtConfig;

@Component
@AllArgsConstructor
public class CurrentTimeExpiredCalculator implements ExpiredCalculator {
    private final JwtConfig jwtConfig;

    @Override
    public Long calculateExpiredTime() {
        // Seconds are converted to milliseconds; for a lifetime of 3600 the deadline is now plus
        // 3,600,000. The 1000L keeps the product in long arithmetic.
        return System.currentTimeMillis() + jwtConfig.getExpired() * 1000L;
    }

    @Override
    public boolean isExpired(Long time) {
        return System.currentTimeMillis() > time;
    }
}
