/*
 * Unchecked not-found error whose message is the fixed MESSAGE prefix followed by the role id,
 * given as Long or String.
 */
package ru.solnovex.spo.exceptions;

public class RoleNotFoundException extends RuntimeException{
    private static final String MESSAGE = "Роль не найдена: ";

    public RoleNotFoundException(){
        super(MESSAGE);
    }

    public RoleNotFoundException(Long id){
        super(MESSAGE + id);
    }

    public RoleNotFoundException(String id){
        super(MESSAGE + id);
    }

}
