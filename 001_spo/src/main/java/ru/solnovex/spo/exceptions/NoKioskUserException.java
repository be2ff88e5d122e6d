/*
 * Unchecked exception whose fixed message says logging out of a Linux session is allowed only for
 * the kiosk user.
 */
package ru.solnovex.spo.exceptions;

public class NoKioskUserException extends RuntimeException {
    private static final String message = "Выход из сессии на Linux возможен только для пользователя \"kiosk\"";

    public NoKioskUserException() {
        super(message);
    }
}
