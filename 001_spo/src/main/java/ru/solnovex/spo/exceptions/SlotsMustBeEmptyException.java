/*
 * Unchecked exception whose fixed message asks to remove all cameras from their slots before
 * restoring from backup.
 */
package ru.solnovex.spo.exceptions;

public class SlotsMustBeEmptyException extends RuntimeException {
    private static final String message = "Пожалуйста, извлеките все камеры из слотов перед восстановлением системы из резервной копии";
    public SlotsMustBeEmptyException() {
        super(message);
    }
}
