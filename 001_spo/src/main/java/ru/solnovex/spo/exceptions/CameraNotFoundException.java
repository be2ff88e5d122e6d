/*
 * Unchecked not-found error whose message is the fixed MESSAGE prefix followed by the camera id,
 * given as Long or String.
 */
package ru.solnovex.spo.exceptions;

public class CameraNotFoundException extends RuntimeException{
    private static final String MESSAGE = "Камера не найдена: ";

    public CameraNotFoundException(){
        super(MESSAGE);
    }

    public CameraNotFoundException(Long id){
        super(MESSAGE + id);
    }

    public CameraNotFoundException(String id){
        super(MESSAGE + id);
    }

}
