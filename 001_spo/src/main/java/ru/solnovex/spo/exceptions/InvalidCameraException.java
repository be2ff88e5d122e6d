/*
 * Unchecked exception with no message or cause, signalled only by its type.
 */
package ru.solnovex.spo.exceptions;

public class InvalidCameraException extends RuntimeException {
}
