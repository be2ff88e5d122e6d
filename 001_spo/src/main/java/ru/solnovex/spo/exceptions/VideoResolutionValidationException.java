package ru.solnovex.spo.exceptions;

/**
 * Класс-исключение при установке одинакового разрешения для разных режимов записи
 */
public class VideoResolutionValidationException extends RuntimeException {

    private static final String MESSAGE = "Невозможно установить одинаковое разрешение для разных режимов записи видео";

    public VideoResolutionValidationException() {
        super(MESSAGE);
    }
}
