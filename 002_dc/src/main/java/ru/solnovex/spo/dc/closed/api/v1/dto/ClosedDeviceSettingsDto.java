/*
 * Turns the CRM Settings model into an API object that describes device settings, with Swagger
 * schema metadata on each field. Lombok generates the getters, chainable setters, no-argument
 * constructor, equals/hashCode and toString over every field. The constructor that takes Settings
 * copies only part of the fields, and the others stay null until a setter fills them. Three period
 * values change from milliseconds to whole minutes on the way in, so the same names carry
 * different units on each side.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;
import ru.solnovex.spo.dc.crm.model.Settings;

/**
 * With chain = true each generated setter returns this, so calls like new
 * ClosedDeviceSettingsDto().setId(1L).setDcEnabled(true) can be chained. FieldDefaults makes all
 * the package-level fields below private.
 */
@Getter
@Setter
@NoArgsConstructor
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@FieldDefaults(level = AccessLevel.PRIVATE)
@Schema(description = "ЖИРНЫЙ Дескриптор параметров системы")
public class ClosedDeviceSettingsDto {

    /**
     * The Settings constructor never assigns this, so it stays null unless the caller sets it
     * afterwards.
     */
    @Schema(description = "Уникальный идентификатор в БД")
    Long id;

    @Schema(description = "Время последнего изменения настроек")
    Timestamp updated;

    @Schema(description = "Адрес сервера обновлений")
    String updateUrl;

    @Schema(description = "Путь хранилища данных")
    String storageRoot;

    @Schema(description = "Минимальный размер хранилища данных")
    Long storageMinFreeSpace;

    @Schema(description = "Флаг разрешения очистки хранилища по расписанию")
    Boolean storageCleanupScheduleEnabled;

    @Schema(description = "Время ежедневной очистки хранилища по расписанию")
    Integer storageCleanupScheduleHour;

    @Schema(description = "Флаг разрешения автоматической очистки хранилища")
    Boolean storageAutoCleanupEnabled;

    @Schema(description = "Флаг разрешения проксирования")
    Boolean proxyEnabled;

    @Schema(description = "Логин для авторизации на прокси-сервере")
    String proxyUsername;

    @Schema(description = "Пароль для авторизации на прокси-сервере")
    String proxyPassword;

    @Schema(description = "Адрес прокси-сервера")
    String proxyHost;

    @Schema(description = "Порт прокси-сервера")
    Integer proxyPort;

    @Schema(description = "Url ЦОД")
    String dcIp;

    /**
     * This is a String here, while proxyPort is an Integer, and the constructor copies the value
     * as it is with no parsing.
     */
    @Schema(description = "Порт ЦОД")
    String dcPort;

    @Schema(description = "Флаг разрешения подключения к ЦОД")
    Boolean dcEnabled;

    @Schema(description = "Имя устройства")
    String dcInstanceName;

    /**
     * When built from Settings this holds whole minutes, not the milliseconds kept in the model.
     */
    @Schema(description = "Период пингования")
    Long pingPeriod;

    @Schema(description = "Период проверки подключения")
    Long pingPeriodDelta;

    @Schema(description = "Период отправки запроса на получение данных от подключённых устройств")
    Long requestPeriod;

    /**
     * The schema gives this in hours. Like the other charge, camera, locks, environment-control
     * and screensaver fields, the Settings constructor leaves it null.
     */
    @Schema(description = "Длительность зарядки видеорегистратора в часах")
    Integer chargeFakeDuration;

    @Schema(description = "Флаг учета известного уровня заряда видеорегистратора")
    Boolean chargeFakeEstimated;

    @Schema(description = "Минимально допустимый уровень заряда")
    Integer chargeMinAcceptable;

    @Schema(description = "Модель видеорегистратора")
    String cameraModelSupport;

    @Schema(description = "")
    Boolean cameraAllowStorage;

    @Schema(description = "")
    Boolean cameraAllowIdPreset;

    @Schema(description = "Автоматическая регистрация новых камер")
    Boolean cameraAutoRegister;

    @Schema(description = "Флаг включения режима привязки камеры к пользователю")
    Boolean attachCameraToUserMode;

    @Schema(description = "Длительность записи видео")
    Integer cameraSettingsVideoDuration;

    @Schema(description = "Разрешение видео(низкое)")
    String cameraSettingsVideoResolutionLow;

    @Schema(description = "Разрешение видео(высокое)")
    String cameraSettingsVideoResolution;

    @Schema(description = "Разрешение фото")
    Integer cameraSettingsPhotoResolution;

    @Schema(description = "")
    Integer cameraSettingsPhotoNumber;

    @Schema(description = "Флаг")
    Boolean cameraSettingsGpsEnabled;

    @Schema(description = "")
    Boolean cameraSettingsIrcutModeEnabled;

    @Schema(description = "Уровень громкости видеорегистратора")
    Integer cameraSettingsVolumePercent;

    @Schema(description = "Флаг функционирования кнопки включения видеорегистратора")
    Boolean powerButtonDisabled;

    @Schema(description = "Флаг функционирования кнопки включения записи видео")
    Boolean videoButtonDisabled;

    @Schema(description = "Уровень громкости терминала")
    Integer commonAudioVolumeLevel;

    @Schema(description = "Флаг включения контроллера замков")
    Boolean locksEnabled;

    @Schema(description = "Порт контроллера замков")
    String locksPort;

    @Schema(description = "Флаг запрета выдачи камеры при открытых ящиках")
    Boolean locksPreventCameraTakeWhenOpened;

    @Schema(description = "")
    Boolean locksWireControl;

    @Schema(description = "Флаг включения видеофиксации")
    Boolean envControlEnabled;

    @Schema(description = "url IP-камеры")
    String envControlRtspUrl;

    @Schema(description = "Режим видеофиксации(видео/фото)")
    Boolean envControlModeVideo;

    @Schema(description = "Количество фото")
    Integer envControlImageCount;

    @Schema(description = "Длительность видео")
    Integer envControlVideoDuration;

    @Schema(description = "")
    Boolean cameraSelectionEnabled;

    @Schema(description = "Флаг контроля неавторизованного изъятия")
    Boolean unauthorizedEjectControlEnabled;

    @Schema(description = "Флаг включения скринсейвера")
    Boolean screensaverEnabled;

    @Schema(description = "Время включения скринсейвера")
    Integer screensaverDuration;

    @Schema(description = "Флаг включения темной темы")
    Boolean darkThemeEnabled;

    @Schema(description = "Флаг включения функции автовыхода")
    Boolean autoLogoutEnabled;

    @Schema(description = "Время автовыхода по бездействию")
    Integer autoLogoutTimeout;

    @Schema(description = "Флаг разрешения автоматической загрузки")
    Boolean autoDownloadingEnabled;

    /**
     * Reads each value from settings, so settings must not be null. Every field it does not assign
     * keeps its default null, and equals/hashCode compare those nulls like any other value.
     */
    public ClosedDeviceSettingsDto(Settings settings) {
        this.updated = settings.getUpdated();
        this.updateUrl = settings.getUpdateUrl();
        this.storageRoot = settings.getStorageRoot();
        this.storageMinFreeSpace = settings.getStorageMinFreeSpace();
        // The names differ across the mapping: the model's "cleaning by time" pair becomes the
        // schedule flag and hour here, and its "circle cleaning" flag becomes
        // storageAutoCleanupEnabled.
        this.storageCleanupScheduleEnabled = settings.isStorageCleaningByTimeEnabled();
        this.storageCleanupScheduleHour = settings.getStorageCleaningByTimeTime();
        this.storageAutoCleanupEnabled = settings.isStorageCircleCleaningEnabled();
        this.proxyEnabled = settings.isProxyEnabled();
        this.proxyUsername = settings.getProxyUsername();
        this.proxyPassword = settings.getProxyPassword();
        this.proxyHost = settings.getProxyHost();
        this.proxyPort = settings.getProxyPort();
        // dcIp, dcEnabled, dcInstanceName and dcPort pass through unchanged. Their order here has
        // no effect, because each assignment reads a different getter.
        this.dcIp = settings.getDcIp();
        this.dcEnabled = settings.isDcEnabled();
        this.dcInstanceName = settings.getDcInstanceName();
        this.dcPort = settings.getDcPort();
        // toMinutes truncates toward zero. For example, 90000 ms gives 1 minute and 59999 ms gives
        // 0, so any period shorter than a minute shows up as 0. The long result is boxed into the
        // Long field.
        this.pingPeriod = TimeUnit.MILLISECONDS.toMinutes(settings.getPingPeriod());
        // Same truncating millisecond-to-minute conversion as pingPeriod, so both values reach the
        // client in the same unit.
        this.pingPeriodDelta = TimeUnit.MILLISECONDS.toMinutes(settings.getPingPeriodDelta());
        // Converted the same way. A caller that sends these values back must multiply by 60000 to
        // restore the model's milliseconds, and any sub-minute remainder is already gone.
        this.requestPeriod = TimeUnit.MILLISECONDS.toMinutes(settings.getRequestPeriod());
        this.autoLogoutEnabled = settings.isAutoLogoutEnabled();
        // Copied unchanged with no unit conversion, unlike the three periods above.
        this.autoLogoutTimeout = settings.getAutoLogoutTimeout();
        this.darkThemeEnabled = settings.isDarkThemeEnabled();
        this.autoDownloadingEnabled = settings.isAutoDownloadingEnabled();
    }
}
