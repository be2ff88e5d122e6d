/*
 * Unchecked exception whose message is a fixed prefix followed by the rejected IP address string.
 */
package ru.solnovex.spo.dc.exceptions;

public class IpValidationException extends RuntimeException {

    private static final String MESSAGE = "Некорректный ip-адрес: ";

    public IpValidationException(String ipAddress) {
        super(MESSAGE + ipAddress);
    }
}
