/*
 * Unchecked exception whose message is a fixed prefix followed by the group id.
 */
package ru.solnovex.spo.dc.exceptions;

public class GroupNotFoundException extends RuntimeException {

    private static final String MESSAGE = "Группа не найдена: ";

    public GroupNotFoundException(Long id) {
        super(MESSAGE + id);
    }
}
