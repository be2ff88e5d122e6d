/*
 * Unchecked not-found error whose message is the fixed MESSAGE prefix followed by the box type id,
 * given as Long or String.
 */
package ru.solnovex.spo.exceptions;

public class BoxTypeNotFoundException extends RuntimeException{
    private static final String MESSAGE = "Тип коробки не найден: ";

    public BoxTypeNotFoundException(){
        super(MESSAGE);
    }

    public BoxTypeNotFoundException(Long id){
        super(MESSAGE + id);
    }

    public BoxTypeNotFoundException(String id){
        super(MESSAGE + id);
    }

}
