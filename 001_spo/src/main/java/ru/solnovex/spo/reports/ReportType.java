/*
 * Pairs each report kind with its display text and looks a kind up from that exact text.
 */
package ru.solnovex.spo.reports;

import ru.solnovex.spo.exceptions.ReportNotSupportedException;

public enum ReportType {
    MAINTENANCE("Отчет по ТО"),
    CAMERA_USING("Отчет по использованию камер");

    private final String description;

    public static ReportType getByDescription(String description) {
        for (var reportType : values()) {
            // A null argument throws NullPointerException here, and matching is exact and
            // case-sensitive.
            if (description.equals(reportType.getDescription())) {
                return reportType;
            }
        }
        throw new ReportNotSupportedException();
    }

    ReportType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
