/*
 * Unchecked not-found error whose message is the fixed MESSAGE prefix followed by the box id,
 * given as Long or String.
 */
package ru.solnovex.spo.exceptions;

public class BoxNotFoundException extends RuntimeException{
    private static final String MESSAGE = "Ящик не найден: ";

    public BoxNotFoundException(){
        super(MESSAGE);
    }

    public BoxNotFoundException(Long id){
        super(MESSAGE + id);
    }

    public BoxNotFoundException(String id){
        super(MESSAGE + id);
    }

}
