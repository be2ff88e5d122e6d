/*
 * Holds the single set of application settings as one row of the "settings" table, mapped through
 * Spring Data relational annotations. Lombok generates getters, setters that return this for
 * chaining, and a no-argument constructor. The field initializers give every new instance its
 * defaults. The two refresh overloads merge an incoming web or closed-API DTO into an existing
 * instance: each non-null DTO property overwrites the matching field, and each null property
 * leaves the field unchanged. Periods arrive in minutes and are stored in milliseconds. The caller
 * typically loads the entity, refreshes it, then saves it.
 */
package ru.solnovex.spo.dc.crm.model;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.SettingsDto;

/**
 * Настройки ДК
 */
@Data
@Accessors(chain = true)
@Table("settings")
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
public class Settings {

    private static final Logger log = LoggerFactory.getLogger(Settings.class);

    /**
     * Neither refresh overload touches id, so an entity that was loaded and then refreshed keeps
     * its key and is saved as an update of the same row. A freshly constructed instance has a null
     * id, which Spring Data treats as a new row to insert.
     */
    @Id
    @Column("id")
    Long id;
    /**
     * Метка изменения
     */
    @Column("updated")
    Timestamp updated = new Timestamp(System.currentTimeMillis());
    /**
     * URL сервера обновления
     */
    @Column("update_url")
    String updateUrl = "http://update-server.example:8084/api/v1/updates/dc";
    /**
     * Корневая папка файлового хранилища
     */
    @Column("storage_root")
    String storageRoot = "C:\\";
    /**
     * Минимальный размер свободного места в файловом хранилище
     */
    @Column("storage_min_free_space")
    Long storageMinFreeSpace = 200L;
    /**
     * Признак включённого режима циклической перезаписи при недостатке свободного места
     */
    @Column("storage_circle_cleaning_enabled")
    boolean storageCircleCleaningEnabled = false;
    /**
     * Расписание очистки файлового хранилища (hour)
     */
    @Column("storage_cleaning_by_time_time")
    Integer storageCleaningByTimeTime = 0;
    /**
     * Признак включённого режима циклической перезаписи по расписанию
     */
    @Column("storage_cleaning_by_time_enabled")
    boolean storageCleaningByTimeEnabled = false;
    /**
     * Использовать HTTP(s) Proxy при работе в интернете
     */
    @Column("proxy_enabled")
    boolean proxyEnabled = false;
    /**
     * HTTP(s) Proxy логин
     */
    @Column("proxy_username")
    String proxyUsername = "";
    /**
     * HTTP(s) Proxy пароль
     */
    @Column("proxy_password")
    String proxyPassword = "";
    /**
     * HTTP(s) Proxy хост
     */
    @Column("proxy_host")
    String proxyHost = "";
    /**
     * HTTP(s) Proxy порт
     */
    @Column("proxy_port")
    Integer proxyPort = 3128;
    /**
     * Признак включённой интеграции с ЕДК РСВН
     */
    @Column("dc_enabled")
    boolean dcEnabled = false;
    /**
     * IP адрес источника данных ЕДК РСВН
     */
    @Column("dc_ip")
    String dcIp = "";
    /**
     * Порт источника данных ЕДК РСВН
     */
    @Column("dc_port")
    String dcPort = "";
    /**
     * Название экземпляра модуля ЕДК РСВН
     */
    @Column("dc_instance_name")
    String dcInstanceName = "";
    /**
     * Основной период пинга (мс)
     */
    @Column("ping_period")
    Long pingPeriod = TimeUnit.MINUTES.toMillis(1);
    /**
     * Дельта периода пинга (мс)
     */
    @Column("ping_period_delta")
    Long pingPeriodDelta = TimeUnit.MINUTES.toMillis(10);
    /**
     * Период запросов к источнику данных (мс)
     */
    @Column("request_period")
    Long requestPeriod = TimeUnit.MINUTES.toMillis(1);
    /**
     * Признак включённого автоматического выхода из системы при бездействии
     */
    @Column("auto_logout_enabled")
    boolean autoLogoutEnabled = false;
    /**
     * Таймаут бездействия для автоматического выхода из системы
     */
    @Column("auto_logout_timeout")
    Integer autoLogoutTimeout = 60;
    /**
     * Признак включённой темной темы оформления ПК "ДК"
     */
    @Column("dark_theme_enabled")
    boolean darkThemeEnabled = false;
    /**
     * Признак включённого автоматического скачивания архивов с устройств при добавлении на дашборд
     */
    @Column("auto_downloading_enabled")
    boolean autoDownloadingEnabled = false;

    /**
     * Applies a partial update from the web DTO and mutates this instance in place. Because null
     * means "not sent", this method can never clear a field to null; a client can still send an
     * empty string for text fields. A null settingsDto fails with NullPointerException at the
     * first getter call, before any field changes.
     */
    public Settings refresh(SettingsDto settingsDto) {
        // The timestamp is copied from the DTO rather than set to the current time here. If the
        // DTO omits it, the value from construction or from the loaded row stays.
        if (settingsDto.getUpdated() != null) {
            this.updated = settingsDto.getUpdated();
        }
        if (settingsDto.getUpdateUrl() != null) {
            this.updateUrl = settingsDto.getUpdateUrl();
        }
        if (settingsDto.getStorageRoot() != null) {
            this.storageRoot = settingsDto.getStorageRoot();
        }
        if (settingsDto.getStorageMinFreeSpace() != null) {
            this.storageMinFreeSpace = settingsDto.getStorageMinFreeSpace();
        }
        if (settingsDto.getProxyUsername() != null) {
            this.proxyUsername = settingsDto.getProxyUsername();
        }
        if (settingsDto.getProxyPassword() != null) {
            this.proxyPassword = settingsDto.getProxyPassword();
        }
        if (settingsDto.getProxyHost() != null) {
            this.proxyHost = settingsDto.getProxyHost();
        }
        if (settingsDto.getProxyPort() != null) {
            this.proxyPort = settingsDto.getProxyPort();
        }
        if (settingsDto.getDcPort() != null) {
            this.dcPort = settingsDto.getDcPort();
        }
        if (settingsDto.getDcIp() != null) {
            this.dcIp = settingsDto.getDcIp();
        }
        if (settingsDto.getDcInstanceName() != null) {
            this.dcInstanceName = settingsDto.getDcInstanceName();
        }
        // The flag fields are primitive booleans while the DTO getters are compared against null,
        // so they return wrappers. The value is unboxed only after the null check, so an omitted
        // flag keeps its current value instead of being reset to false.
        if (settingsDto.getDcEnabled() != null) {
            this.dcEnabled = settingsDto.getDcEnabled();
        }
        if (settingsDto.getProxyEnabled() != null) {
            this.proxyEnabled = settingsDto.getProxyEnabled();
        }
        // The DTO property names differ from the column-backed fields: auto-cleanup maps to
        // circular cleaning and cleanup-schedule maps to cleaning by time.
        if (settingsDto.getStorageAutoCleanupEnabled() != null) {
            this.storageCircleCleaningEnabled = settingsDto.getStorageAutoCleanupEnabled();
        }
        if (settingsDto.getStorageCleanupScheduleEnabled() != null) {
            this.storageCleaningByTimeEnabled = settingsDto.getStorageCleanupScheduleEnabled();
        }
        // The DTO gives minutes and the field stores milliseconds. For example, 5 becomes 300000.
        // The defaults follow the same scale: 1, 10 and 1 minute give 60000, 600000 and 60000 ms.
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing for huge inputs.
        if (settingsDto.getPingPeriod() != null) {
            this.pingPeriod = TimeUnit.MINUTES.toMillis(settingsDto.getPingPeriod());
        }
        if (settingsDto.getPingPeriodDelta() != null) {
            this.pingPeriodDelta = TimeUnit.MINUTES.toMillis(settingsDto.getPingPeriodDelta());
        }
        if (settingsDto.getRequestPeriod() != null) {
            this.requestPeriod = TimeUnit.MINUTES.toMillis(settingsDto.getRequestPeriod());
        }
        if (settingsDto.getDarkThemeEnabled() != null) {
            this.darkThemeEnabled = settingsDto.getDarkThemeEnabled();
        }
        if (settingsDto.getAutoLogoutEnabled() != null) {
            this.autoLogoutEnabled = settingsDto.getAutoLogoutEnabled();
        }
        // Unlike the three periods, the logout timeout is copied with no unit conversion, so it
        // keeps whatever unit the DTO uses.
        if (settingsDto.getAutoLogoutTimeout() != null) {
            this.autoLogoutTimeout = settingsDto.getAutoLogoutTimeout();
        }
        // The hour is stored as given, with no range check here. A value outside 0 to 23 reaches
        // the field unchanged.
        if (settingsDto.getStorageCleanupScheduleHour() != null) {
            this.storageCleaningByTimeTime = settingsDto.getStorageCleanupScheduleHour();
        }
        if (settingsDto.getAutoDownloadingEnabled() != null) {
            this.autoDownloadingEnabled = settingsDto.getAutoDownloadingEnabled();
        }

        // Returns the same mutated instance, not a copy, so the result can be chained straight
        // into a save call.
        return this;
    }

    /**
     * Performs the same partial merge as the web overload, field by field and in the same order,
     * but reads from the closed-API DTO. A field added to the entity has to be added to both
     * overloads, or one API will silently ignore it. A null argument throws NullPointerException
     * before anything is changed.
     */
    public Settings refresh(ClosedDeviceSettingsDto closedDeviceSettingsDto) {
        if (closedDeviceSettingsDto.getUpdated() != null) {
            this.updated = closedDeviceSettingsDto.getUpdated();
        }
        if (closedDeviceSettingsDto.getUpdateUrl() != null) {
            this.updateUrl = closedDeviceSettingsDto.getUpdateUrl();
        }
        if (closedDeviceSettingsDto.getStorageRoot() != null) {
            this.storageRoot = closedDeviceSettingsDto.getStorageRoot();
        }
        if (closedDeviceSettingsDto.getStorageMinFreeSpace() != null) {
            this.storageMinFreeSpace = closedDeviceSettingsDto.getStorageMinFreeSpace();
        }
        if (closedDeviceSettingsDto.getProxyUsername() != null) {
            this.proxyUsername = closedDeviceSettingsDto.getProxyUsername();
        }
        if (closedDeviceSettingsDto.getProxyPassword() != null) {
            this.proxyPassword = closedDeviceSettingsDto.getProxyPassword();
        }
        if (closedDeviceSettingsDto.getProxyHost() != null) {
            this.proxyHost = closedDeviceSettingsDto.getProxyHost();
        }
        if (closedDeviceSettingsDto.getProxyPort() != null) {
            this.proxyPort = closedDeviceSettingsDto.getProxyPort();
        }
        if (closedDeviceSettingsDto.getDcPort() != null) {
            this.dcPort = closedDeviceSettingsDto.getDcPort();
        }
        if (closedDeviceSettingsDto.getDcIp() != null) {
            this.dcIp = closedDeviceSettingsDto.getDcIp();
        }
        if (closedDeviceSettingsDto.getDcInstanceName() != null) {
            this.dcInstanceName = closedDeviceSettingsDto.getDcInstanceName();
        }
        // Each flag is unboxed only after its null check, so a missing value preserves the stored
        // flag.
        if (closedDeviceSettingsDto.getDcEnabled() != null) {
            this.dcEnabled = closedDeviceSettingsDto.getDcEnabled();
        }
        if (closedDeviceSettingsDto.getProxyEnabled() != null) {
            this.proxyEnabled = closedDeviceSettingsDto.getProxyEnabled();
        }
        if (closedDeviceSettingsDto.getStorageAutoCleanupEnabled() != null) {
            this.storageCircleCleaningEnabled = closedDeviceSettingsDto.getStorageAutoCleanupEnabled();
        }
        if (closedDeviceSettingsDto.getStorageCleanupScheduleEnabled() != null) {
            this.storageCleaningByTimeEnabled = closedDeviceSettingsDto.getStorageCleanupScheduleEnabled();
        }
        // Converts minutes to milliseconds in the same way as the web overload. For example, 2
        // becomes 120000.
        if (closedDeviceSettingsDto.getPingPeriod() != null) {
            this.pingPeriod = TimeUnit.MINUTES.toMillis(closedDeviceSettingsDto.getPingPeriod());
        }
        if (closedDeviceSettingsDto.getPingPeriodDelta() != null) {
            this.pingPeriodDelta = TimeUnit.MINUTES.toMillis(closedDeviceSettingsDto.getPingPeriodDelta());
        }
        if (closedDeviceSettingsDto.getRequestPeriod() != null) {
            this.requestPeriod = TimeUnit.MINUTES.toMillis(closedDeviceSettingsDto.getRequestPeriod());
        }
        if (closedDeviceSettingsDto.getDarkThemeEnabled() != null) {
            this.darkThemeEnabled = closedDeviceSettingsDto.getDarkThemeEnabled();
        }
        if (closedDeviceSettingsDto.getAutoLogoutEnabled() != null) {
            this.autoLogoutEnabled = closedDeviceSettingsDto.getAutoLogoutEnabled();
        }
        if (closedDeviceSettingsDto.getAutoLogoutTimeout() != null) {
            this.autoLogoutTimeout = closedDeviceSettingsDto.getAutoLogoutTimeout();
        }
        // The schedule hour is copied unvalidated into storageCleaningByTimeTime.
        if (closedDeviceSettingsDto.getStorageCleanupScheduleHour() != null) {
            this.storageCleaningByTimeTime = closedDeviceSettingsDto.getStorageCleanupScheduleHour();
        }
        if (closedDeviceSettingsDto.getAutoDownloadingEnabled() != null) {
            this.autoDownloadingEnabled = closedDeviceSettingsDto.getAutoDownloadingEnabled();
        }

        // Returns this so the caller can persist the merged entity directly.
        return this;
    }

}
