/*
 * Carries the system settings through the v1 web API, with Swagger schema descriptions on every
 * field. It is built either from a full argument list or from a persisted Settings entity through
 * the mapping constructor. Lombok adds getters, setters that return the object itself so calls can
 * be chained, and equals, hashCode and toString. The mapping constructor copies each setting
 * except id, renames the storage cleanup flags and hour, and turns the three period values from
 * milliseconds into whole minutes.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.crm.model.Settings;

/**
 * Дескриптор параметров системы
 *
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@Schema(description = "Дескриптор параметров системы")
public class SettingsDto {

    /**
     * Уникальный идентификатор в БД
     */
    @Schema(description = "Уникальный идентификатор в БД")
    private Long id;

    /**
     * Время последнего изменения настроек
     */
    @Schema(description = "Время последнего изменения настроек")
    private Timestamp updated;

    /**
     * Адрес сервера обновлений
     */
    @Schema(description = "Адрес сервера обновлений")
    private String updateUrl;

    /**
     * Путь хранилища данных
     */
    @Schema(description = "Путь хранилища данных")
    private String storageRoot;

    /**
     * Минимальный размер хранилища данных
     */
    @Schema(description = "Минимальный размер хранилища данных")
    private Long storageMinFreeSpace;

    /**
     * Флаг разрешения очистки хранилища по расписанию
     */
    @Schema(description = "Флаг разрешения очистки хранилища по расписанию")
    private Boolean storageCleanupScheduleEnabled;

    /**
     * Время ежедневной очистки хранилища по расписанию
     */
    @Schema(description = "Время ежедневной очистки хранилища по расписанию")
    private Integer storageCleanupScheduleHour;

    /**
     * Флаг разрешения автоматической очистки хранилища
     */
    @Schema(description = "Флаг разрешения автоматической очистки хранилища")
    private Boolean storageAutoCleanupEnabled;

    /**
     * Флаг разрешения проксирования
     */
    @Schema(description = "Флаг разрешения проксирования")
    private Boolean proxyEnabled;

    /**
     * Логин для авторизации на прокси-сервере
     */
    @Schema(description = "Логин для авторизации на прокси-сервере")
    private String proxyUsername;

    /**
     * Пароль для авторизации на прокси-сервере
     */
    @Schema(description = "Пароль для авторизации на прокси-сервере")
    private String proxyPassword;

    /**
     * Адрес прокси-сервера
     */
    @Schema(description = "Адрес прокси-сервера")
    private String proxyHost;

    /**
     * Порт прокси-сервера
     */
    @Schema(description = "Порт прокси-сервера")
    private Integer proxyPort;

    /**
     * Url ЦОД
     */
    @Schema(description = "Url ЦОД")
    private String dcIp;

    /**
     * Порт ЦОД
     */
    @Schema(description = "Порт ЦОД")
    private String dcPort;

    /**
     * Флаг разрешения подключения к ЦОД
     */
    @Schema(description = "Флаг разрешения подключения к ЦОД")
    private Boolean dcEnabled;

    /**
     * Имя устройства
     */
    @Schema(description = "Имя устройства")
    private String dcInstanceName;

    /**
     * Период пингования
     */
    @Schema(description = "Период пингования")
    private Long pingPeriod;

    /**
     * Период проверки подключения
     */
    @Schema(description = "Период проверки подключения")
    private Long pingPeriodDelta;

    /**
     * Период отправки запроса на получение данных от подключённых устройств
     */
    @Schema(description = "Период отправки запроса на получение данных от подключённых устройств")
    private Long requestPeriod;

    /**
     * Флаг разрешения автовыхода
     */
    @Schema(description = "Флаг разрешения автовыхода")
    private Boolean autoLogoutEnabled = false;

    /**
     * Время автовыхода
     */
    @Schema(description = "Время автовыхода")
    private Integer autoLogoutTimeout = 60;

    /**
     * Флаг разрешения темной темы
     */
     @Schema(description = "Флаг разрешения темной темы")
     private Boolean darkThemeEnabled = false;

    /**
     * Флаг разрешения автоматической загрузки
     */
     @Schema(description = "Флаг разрешения автоматической загрузки")
     private Boolean autoDownloadingEnabled = false;

    /**
     * Maps a Settings entity onto this object field by field, so id keeps no value from the
     * entity. The field defaults above (false for the flags, 60 for the logout timeout) are set
     * before this body runs, and the last four assignments replace them with the entity's values.
     */
    public SettingsDto(Settings settings) {
        this.updated = settings.getUpdated();
        this.updateUrl = settings.getUpdateUrl();
        this.storageRoot = settings.getStorageRoot();
        this.storageMinFreeSpace = settings.getStorageMinFreeSpace();
        // The DTO names differ from the entity names: the scheduled cleanup flag and hour come
        // from the entity's cleaning-by-time getters, and the automatic cleanup flag comes from
        // the circle-cleaning getter.
        this.storageCleanupScheduleEnabled = settings.isStorageCleaningByTimeEnabled();
        this.storageCleanupScheduleHour = settings.getStorageCleaningByTimeTime();
        this.storageAutoCleanupEnabled = settings.isStorageCircleCleaningEnabled();
        this.proxyEnabled= settings.isProxyEnabled();
        this.proxyUsername = settings.getProxyUsername();
        this.proxyPassword = settings.getProxyPassword();
        this.proxyHost =settings.getProxyHost();
        this.proxyPort = settings.getProxyPort();
        // dcIp and dcPort are copied as they are; both are strings, so no parsing or range check
        // on the port happens here.
        this.dcIp = settings.getDcIp();
        this.dcEnabled = settings.isDcEnabled();
        this.dcInstanceName = settings.getDcInstanceName();
        this.dcPort = settings.getDcPort();
        // Converts the stored milliseconds to minutes, and the conversion truncates toward zero.
        // For example, 90000 ms gives 1 minute and 59999 ms gives 0, so a sub-minute period is
        // sent to the client as 0. The long result is autoboxed into the Long field.
        this.pingPeriod = TimeUnit.MILLISECONDS.toMinutes(settings.getPingPeriod());
        // Same truncating milliseconds-to-minutes conversion as the ping period, for example
        // 300000 ms becomes 5.
        this.pingPeriodDelta = (TimeUnit.MILLISECONDS.toMinutes(settings.getPingPeriodDelta()));
        // The request period is also sent in whole minutes, so any part of a minute below 60000 ms
        // is dropped.
        this.requestPeriod = (TimeUnit.MILLISECONDS.toMinutes(settings.getRequestPeriod()));
        // Overwrites the initializer default false with the entity's auto-logout flag; the timeout
        // on the next line likewise replaces the default 60.
        this.autoLogoutEnabled = settings.isAutoLogoutEnabled();
        this.autoLogoutTimeout = settings.getAutoLogoutTimeout();
        // The theme and auto-download flags also replace their false defaults, so those defaults
        // only apply when another constructor or a setter leaves them unset.
        this.darkThemeEnabled = settings.isDarkThemeEnabled();
        this.autoDownloadingEnabled = settings.isAutoDownloadingEnabled();
    }
}
