/*
 * Carries three start-up settings from a Settings model to API clients, either copied by the
 * constructor below or set one by one through chained setters on an empty instance.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.crm.model.Settings;

/**
 * Стартовые настройки системы
 * @see Settings
 */
@Schema(description = "Стартовые настройки системы")
@Data
@Accessors(chain = true)
@NoArgsConstructor
public class InitialSettingsDto {

    @Schema(description = "Флаг автоочистки хранилища", example = "true")
    private Boolean storageCleanupScheduleEnabled;

    @Schema(description = "Время очистки хранилища", example = "12")
    private Integer storageCleanupScheduleHour;

    @Schema(description = "Флаг темной темы", example = "false")
    private Boolean darkThemeEnabled;


    /**
     * Needs a non-null settings; the boxed fields take whatever the getters return, such as the
     * hour 12.
     */
    public InitialSettingsDto(Settings settings) {
        this.storageCleanupScheduleEnabled = settings.isStorageCleaningByTimeEnabled();
        this.storageCleanupScheduleHour = settings.getStorageCleaningByTimeTime();
        this.darkThemeEnabled = settings.isDarkThemeEnabled();
    }

}
