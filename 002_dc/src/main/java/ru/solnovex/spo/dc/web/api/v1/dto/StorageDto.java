/*
 * Storage state: total and free space, the minimum free space allowed, whether free space is low,
 * and whether the daily cleanup has finished. The size fields are boxed and may be null, while the
 * cleanup flag is primitive and defaults to false.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Дескриптор состояния хранилища данных")
public class StorageDto {
    @Schema(description = "Флаг нехватки свободного места в хранилище")
    private Boolean lowDiskSpaceAlert;
    @Schema(description = "Общий объем хранилища")
    private Long total;
    @Schema(description = "Объем свободного места в хранилище")
    private Long free;
    @Schema(description = "Минимально допустимый объем свободного места в хранилище")
    private Long minFreeSpace;

    @Schema(description = "Флаг завершения ежедневной очистки")
    private boolean dailyStorageCleanupFinished;
}
