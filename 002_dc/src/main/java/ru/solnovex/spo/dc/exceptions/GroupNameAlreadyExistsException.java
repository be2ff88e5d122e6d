/*
 * Unchecked exception whose message is a fixed prefix followed by the conflicting group name.
 */
package ru.solnovex.spo.dc.exceptions;

public class GroupNameAlreadyExistsException extends RuntimeException {

    private static final String MESSAGE = "Название группы уже существует: ";

    public GroupNameAlreadyExistsException(String name){
        super(MESSAGE + name);
    }
}
