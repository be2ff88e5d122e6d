/*
 * Unchecked exception carrying one fixed message; its constructor takes no arguments.
 */
package ru.solnovex.spo.exceptions;

public class ReportNotSupportedException extends RuntimeException {
    private static final String MESSAGE = "Тип отчёта не поддерживается";

    public ReportNotSupportedException() {
        super(MESSAGE);
    }
}
