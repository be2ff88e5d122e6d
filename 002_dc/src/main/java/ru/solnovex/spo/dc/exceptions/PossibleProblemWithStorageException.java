/*
 * Unchecked exception that carries either a message from the caller or a wrapped cause. When built
 * with a cause, its message is the cause's toString, or null if the cause is null.
 */
package ru.solnovex.spo.dc.exceptions;

public class PossibleProblemWithStorageException extends RuntimeException {

    public PossibleProblemWithStorageException(String message){
        super(message);
    }

    public PossibleProblemWithStorageException(Exception ex) {
        super(ex);
    }
}
