/*
 * Unchecked exception whose message is passed through from the caller unchanged.
 */
package ru.solnovex.spo.exceptions;

public class OpenCameraLockException extends RuntimeException {
    public OpenCameraLockException(String message) {
        super(message);
    }
}
