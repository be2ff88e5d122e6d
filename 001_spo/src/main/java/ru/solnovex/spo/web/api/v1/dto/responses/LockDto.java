/*
 * Carries the state of one actuator in a box as a response payload. Lombok supplies the accessors
 * and the empty and five-argument constructors, while the three-argument constructor fills the
 * fault and closed flags from a LockState.
 */
package ru.solnovex.spo.web.api.v1.dto.responses;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.primitives.LockState;

/**
 * Информация по исполнительному устройству в ящике
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LockDto {
    /**
     * Номер исполнительного устройства в ящике
     */
    private Integer num;

    /**
     * закрыто
     */
    private Boolean closed;

    /**
     * Включено
     */
    private Boolean enabled;
    /**
     * Отключено
     */
    private Boolean disconnected;
    /**
     * Короткое замыкание
     */
    private Boolean shortCircuit;

    /**
     * The lockState must not be null, because its getters are called directly. The num and enabled
     * values are copied as given, and closed, disconnected and shortCircuit are read from
     * lockState.
     */
    public LockDto(Integer num, Boolean enabled, LockState lockState) {
        this.num = num;
        this.enabled = enabled;
        this.closed = lockState.isClosed();
        this.disconnected = lockState.isDisconnect();
        this.shortCircuit = lockState.isShortCircuit();
    }

}
