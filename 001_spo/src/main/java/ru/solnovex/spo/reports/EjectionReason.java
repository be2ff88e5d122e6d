/*
 * Lists why a camera leaves its slot (maintenance, transport mode, unauthorized removal, issue to
 * an employee), each with a Russian display description.
 */
package ru.solnovex.spo.reports;

public enum EjectionReason {
    MAINTENANCE_EJECTION("Проведение ТО"),
    TRANSPORT_MODE_EJECTION("Перевод в транспортный режим"),
    UNAUTHORIZED_EJECTION("Неавторизованное изъятие"),
    USER_EJECTION("Выдача камеры сотруднику");

    private final String description;

    EjectionReason(final String description){
        this.description=description;
    }

    public String getDescription() {
        return description;
    }
}
