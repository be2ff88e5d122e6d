/*
 * Reports one lock controller's id, connection state and port name together with its locks.
 */
package ru.solnovex.spo.web.api.v1.dto.responses;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.primitives.LockStates;

/**
 * Информация по контроллеру замков
 */
@Data
@NoArgsConstructor
public class LockStatesDto {
    /**
     * Идентификатор контроллера
     */
    private Integer controllerId;

    /**
     * Есть связь с контроллером
     */
    private Boolean connected;

    /**
     * Имя порта
     */
    private String portName;

    /**
     * Исполнительные устройства
     */
    private List<LockDto> locks;

    /**
     * Controller fields come from LockStates, while the caller supplies the already converted
     * LockDto list, which is stored as given.
     */
    public LockStatesDto(LockStates lockStates, List<LockDto> locks) {
        this.controllerId = lockStates.getControllerId();
        this.connected = lockStates.isConnected();
        this.portName = lockStates.getPortName();
        this.locks = locks;
    }
}
