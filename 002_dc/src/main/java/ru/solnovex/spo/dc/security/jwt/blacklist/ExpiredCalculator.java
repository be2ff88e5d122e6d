/*
 * Contract for producing an expiry deadline and testing whether a stored deadline has passed.
 */
package ru.solnovex.spo.dc.security.jwt.blacklist;

public interface ExpiredCalculator {

    Long calculateExpiredTime();

    boolean isExpired(Long time);

}
