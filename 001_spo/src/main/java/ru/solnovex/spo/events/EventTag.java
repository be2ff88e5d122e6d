/*
 * Enumerates event tags, each constant pairing with a fixed Russian display label that
 * getDescription returns unchanged.
 */
package ru.solnovex.spo.events;

public enum EventTag {
    // Теги событий:

    SYS("Система"),                                                             // Система
    CAM("Камера"),                                                              // Камера
    ERROR("Ошибка"),                                                            // Ошибка
    PERIPHERY("Периферия"),                                                     // Периферия

    UNAUTHORIZED_EJECTION("Неавторизованное изъятие"),   // Неавторизованное изъятие
    REMOTE("Удалённое действие");                           // Удалённое действие

    /**
     * Set once by the constructor and never reassigned, so each tag's label stays constant for the
     * whole run.
     */
    private final String description;

    EventTag(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
