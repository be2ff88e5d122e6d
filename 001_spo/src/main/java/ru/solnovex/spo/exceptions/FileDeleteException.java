/*
 * Unchecked wrapper whose message comes from the given cause's toString when non-null.
 */
package ru.solnovex.spo.exceptions;

public class FileDeleteException extends RuntimeException {

    public FileDeleteException(Throwable cause) {
        super(cause);
    }

}
