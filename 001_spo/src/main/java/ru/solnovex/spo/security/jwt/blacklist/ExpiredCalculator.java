/*
 * Supplies a deadline for blacklisted tokens and tests whether a given deadline has passed.
 */
package ru.solnovex.spo.security.jwt.blacklist;

public interface ExpiredCalculator {
    Long calculateExpiredTime();

    boolean isExpired(Long time);
}
