/*
 * Carries the state of one camera for the API: database id and uid, box, charge, download
 * progress, storage path, and the assignment and ejection times with the user name. Every field is
 * a wrapper type, so any of them may be null when unknown.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.slots;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

@Data
@Schema(description = "Дескриптор камеры")
public class CameraDto {
    @Schema(description = "Уникальный идентификатор в БД", example = "2")
    private Long id;

    @Schema(description = "Ящик в котором находится видеорегистратор", example = "1")
    private Long boxNumber;

    @Schema(description = "Уникальный идентификатор", example = "MeSIt1K")
    private String uid;

    @Schema(description =" расчетный заряд аккумулятора, в процентах", example = "100")
    private Integer fakeCharge;

    /**
     * Like the other times here it is a bare Long, and the type fixes no unit.
     */
    @Schema(description = "Время подключения камеры к терминалу", example = "1662450401855")
    private Long insertedAt;

    @Schema(description = "Флаг процесса выгрузки архивных данных", example = "false")
    private Boolean downloadInProgress;

    /**
     * A Long percent, while the charge percent above is an Integer.
     */
    @Schema(description = "Процент выгруженных данных", example = "100")
    private Long downloadPercent;

    @Schema(description = "локальный путь к хранилищу", example = "D:\\")
    private String storagePath;

    @Schema(description = "Дата назначения камеры сотруднику")
    private Long assignedAt;

    @Schema(description = "Дата изъятия камеры из терминала")
    private Long ejectedAt;

    @Schema(description = "Полное имя пользователя", example = "Ivanov Ivan Ivanovich")
    private String fullUserName;
}
