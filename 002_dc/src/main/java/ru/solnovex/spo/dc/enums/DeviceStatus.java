/*
 * Device states, each with a short Russian label and a longer explanation, both read through
 * Lombok getters.
 */
package ru.solnovex.spo.dc.enums;

import lombok.Getter;

@Getter
public enum DeviceStatus {

    /**
     * Has the same short label as DISCONNECTED; only the description tells an attached device from
     * a new one. getName() is Lombok's getter and differs from Enum.name().
     */
    ATTACHED_DISCONNECTED("Не на связи", "Потеряна связь с подключенным устройством"),
    BLOCKED("Подключение заблокировано", "Подключение запрещено оператором"),
    CONNECTED("Подключено", "Подключение разрешено оператором"),
    DISCONNECTED("Не на связи", "Потеряна связь с новым устройством"),
    DISABLE_DC_CONNECTION("Оффлайн (больше не пингует)", "Устройство больше не пингует"),

    LICENSE_ERROR("Ошибка лицензии", "Заблокировано устройство из-за лицензии"),

    ONLINE("На связи", "Устройство на связи");

    private final String name;

    private final String description;

    DeviceStatus(final String name, final String description) {
        this.name = name;
        this.description = description;
    }
}
