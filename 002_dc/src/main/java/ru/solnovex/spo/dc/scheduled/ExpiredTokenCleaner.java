/*
 * Periodically asks the JWT blacklist to drop its expired tokens, logging the start and end of
 * each run.
 */
package ru.solnovex.spo.dc.scheduled;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.security.jwt.blacklist.JwtTokensBlackList;

@Component
@RequiredArgsConstructor
@Slf4j
public class ExpiredTokenCleaner {

    private final JwtTokensBlackList jwtBlackList;

    /**
     * The period comes from the jwt.token.expired property and is read as seconds; a value of 3600
     * runs the cleanup every hour.
     */
    @Scheduled(fixedRateString = "${jwt.token.expired}", timeUnit = TimeUnit.SECONDS)
    void clear() {
        // A fresh random id ties the start and finish log lines of one run together.
        UUID taskId = UUID.randomUUID();
        log.info("Starting task {} of cleaning up expired tokens", taskId);
        jwtBlackList.clearExpiredTokens();
        log.info("Finishing task {} of cleaning up expired tokens", taskId);
    }
}
