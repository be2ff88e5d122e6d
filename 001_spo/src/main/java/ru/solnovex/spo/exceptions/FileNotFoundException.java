/*
 * Unchecked exception with no message, unlike the checked java.io.FileNotFoundException.
 */
package ru.solnovex.spo.exceptions;

public class FileNotFoundException extends RuntimeException {

    public FileNotFoundException() {
    }
}
