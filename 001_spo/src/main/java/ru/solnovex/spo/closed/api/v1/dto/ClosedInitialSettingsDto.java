/*
 * Copies three startup settings from a Settings object into an API response shape with schema
 * metadata; Lombok generates accessors, and its setters return the instance so calls can chain.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import ru.solnovex.spo.crm.model.Settings;

@Data
@Accessors(chain = true)
@Schema(description = "Стартовые настройки системы")
public class ClosedInitialSettingsDto {
    @Schema(description = "Флаг автоочистки хранилища", example = "true")
    private Boolean storageCleanupScheduleEnabled;
    @Schema(description = "Время очистки хранилища", example = "12")
    private Integer storageCleanupScheduleHour;
    @Schema(description = "Флаг темной темы", example = "false")
    private Boolean darkThemeEnabled;

    /**
     * Values are copied as returned, so a null in settings stays null here; a null settings
     * argument throws NullPointerException.
     */
    public ClosedInitialSettingsDto(Settings settings) {
        this.storageCleanupScheduleEnabled = settings.getStorageCleanupScheduleEnabled();
        this.storageCleanupScheduleHour = settings.getStorageCleanupScheduleHour();
        this.darkThemeEnabled = settings.getDarkThemeEnabled();
    }
}
