/*
 * Unchecked exception with no message; its type alone marks the condition.
 */
package ru.solnovex.spo.exceptions;

public class MoveTerminalNotAllowedException extends RuntimeException {

    public MoveTerminalNotAllowedException() {
    }
}
