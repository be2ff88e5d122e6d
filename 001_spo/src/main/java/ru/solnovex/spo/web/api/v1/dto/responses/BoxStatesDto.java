package ru.solnovex.spo.web.api.v1.dto.responses;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Информация по состоянию ящика
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BoxStatesDto {
    /**
     * true - ящик выдан
     */
    private Boolean enabled;

    /**
     * true - есть контроль обрыва цепи на проводнике, связывающем зарядный узел и камеру
     */
    private Boolean wireControl;

    /**
     * Исполнительные устройства в ящике
     */
    private LockStatesDto lockControllerDto;
}
