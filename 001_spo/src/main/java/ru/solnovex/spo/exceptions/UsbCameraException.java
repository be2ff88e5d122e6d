/*
 * Checked exception carrying a caller-supplied message about a USB camera.
 */
package ru.solnovex.spo.exceptions;

public class UsbCameraException extends Exception{

    public UsbCameraException(String message) {
        super(message);
    }
}
