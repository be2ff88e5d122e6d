/*
 * Sorts events into a few broad categories, each carrying a human-readable Russian label returned
 * by getDescription.
 */
package ru.solnovex.spo.dc.events;

public enum EventTag {
    SYS     ("Система"),
    ERROR   ("Ошибка"),
    DEV     ("Устройство"),
    REMOTE  ("Удалённое действие");

    private final String description;

    EventTag(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
