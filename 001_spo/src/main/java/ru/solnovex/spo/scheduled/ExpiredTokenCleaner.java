/*
 * Periodically asks the JWT blacklist to drop its expired tokens, at a rate in seconds read from
 * the jwt.token.expired property.
 */
package ru.solnovex.spo.scheduled;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.security.jwt.blacklist.JwtTokensBlackList;

@Component
public class ExpiredTokenCleaner
{
    private static final Logger log = LoggerFactory.getLogger(ExpiredTokenCleaner.class);
    private final JwtTokensBlackList jwtBlackList;

    /**
     * fixedRate counts the interval from each start, not from each finish.
     */
    @Scheduled(fixedRateString = "${jwt.token.expired}", timeUnit = TimeUnit.SECONDS)
    void clear()
    {
        // The random id ties the start and finish log lines of one run together; if
        // clearExpiredTokens throws, only the start line appears.
        UUID taskId = UUID.randomUUID();
        log.info("Starting task {} of cleaning up expired tokens", taskId);
        jwtBlackList.clearExpiredTokens();
        log.info("Finishing task {} of cleaning up expired tokens", taskId);
    }

    public ExpiredTokenCleaner(final JwtTokensBlackList jwtBlackList)
    {
        this.jwtBlackList = jwtBlackList;
    }
}
