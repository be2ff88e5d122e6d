/*
 * Carries a device's system settings as a flat data object whose fields are documented for the
 * OpenAPI schema through Swagger's Schema annotations. Lombok generates accessors, equals and
 * hashCode, and a no-argument constructor for an empty instance. The second constructor fills the
 * object by copying values one by one from a Settings entity. The hand-written toString replaces
 * Lombok's version: it walks the declared fields by reflection, prints only the non-null ones, and
 * masks the proxy password.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Field;
import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.crm.model.Settings;

/**
 * Because toString is written by hand below, Lombok's Data does not generate its own toString; the
 * generated getters, setters, equals and hashCode still cover every field declared here.
 */
@Schema(description = "Дескриптор параметров системы")
@Data
@NoArgsConstructor
public class ClosedV1DeviceSettingsDto {

    /**
     * Every field is a wrapper type rather than a primitive, so any setting can be null; that is
     * the case after the no-argument constructor, or when the source entity returns null, and
     * toString then leaves it out.
     */
    @Schema(description = "Уникальный идентификатор в БД")
    private Long id;

    @Schema(description = "Время последнего изменения настроек")
    private Timestamp updated;

    @Schema(description = "Адрес сервера обновлений")
    private String updateUrl;

    @Schema(description = "Путь хранилища данных")
    private String storageRoot;

    @Schema(description = "Минимальный размер хранилища данных")
    private Long storageMinFreeSpace;

    @Schema(description = "Флаг разрешения очистки хранилища по расписанию")
    private Boolean storageCleanupScheduleEnabled;

    @Schema(description = "Время ежедневной очистки хранилища по расписанию")
    private Integer storageCleanupScheduleHour;

    @Schema(description = "Флаг разрешения автоматической очистки хранилища")
    private Boolean storageAutoCleanupEnabled;

    @Schema(description = "Флаг разрешения проксирования")
    private Boolean proxyEnabled;

    @Schema(description = "Логин для авторизации на прокси-сервере")
    private String proxyUsername;

    /**
     * Stored as given; only toString masks it, so the generated getter and equals still see the
     * real value.
     */
    @Schema(description = "Пароль для авторизации на прокси-сервере")
    private String proxyPassword;

    @Schema(description = "Адрес прокси-сервера")
    private String proxyHost;

    @Schema(description = "Порт прокси-сервера")
    private Integer proxyPort;

    @Schema(description = "Url ЦОД")
    private String dcIp;

    @Schema(description = "Порт ЦОД")
    private String dcPort;

    @Schema(description = "Флаг разрешения подключения к ЦОД")
    private Boolean dcEnabled;

    @Schema(description = "Имя устройства")
    private String dcInstanceName;

    @Schema(description = "Период пингования")
    private Long pingPeriod;

    @Schema(description = "Период проверки подключения")
    private Long pingPeriodDelta;

    @Schema(description = "Период отправки запроса на получение данных от подключённых устройств")
    private Long requestPeriod;

    @Schema(description = "Длительность зарядки видеорегистратора в часах")
    private Integer chargeFakeDuration;

    @Schema(description = "Флаг учета известного уровня заряда видеорегистратора")
    private Boolean chargeFakeEstimated;

    @Schema(description = "Минимально допустимый уровень заряда")
    private Integer chargeMinAcceptable;

    @Schema(description = "Модель видеорегистратора")
    private String cameraModelSupport;

    @Schema(description = "")
    private Boolean cameraAllowStorage;

    @Schema(description = "")
    private Boolean cameraAllowIdPreset;

    @Schema(description = "Автоматическая регистрация новых камер")
    private Boolean cameraAutoRegister;

    @Schema(description = "Флаг включения режима привязки камеры к пользователю")
    private Boolean attachCameraToUserMode;

    @Schema(description = "Длительность записи видео")
    private Integer cameraSettingsVideoDuration;

    @Schema(description = "Разрешение видео(низкое)")
    private String cameraSettingsVideoResolutionLow;

    @Schema(description = "Разрешение видео(высокое)")
    private String cameraSettingsVideoResolution;

    @Schema(description = "Разрешение фото")
    private Integer cameraSettingsPhotoResolution;

    @Schema(description = "")
    private Integer cameraSettingsPhotoNumber;

    @Schema(description = "Флаг")
    private Boolean cameraSettingsGpsEnabled;

    @Schema(description = "")
    private Boolean cameraSettingsIrcutModeEnabled;

    @Schema(description = "Уровень громкости видеорегистратора")
    private Integer cameraSettingsVolumePercent;

    @Schema(description = "Флаг функционирования кнопки включения видеорегистратора")
    private Boolean powerButtonDisabled;

    @Schema(description = "Флаг функционирования кнопки включения записи видео")
    private Boolean videoButtonDisabled;

    @Schema(description = "Уровень громкости терминала")
    private Integer commonAudioVolumeLevel;

    @Schema(description = "Флаг включения контроллера замков")
    private Boolean locksEnabled;

    @Schema(description = "Порт контроллера замков")
    private String locksPort;

    @Schema(description = "Флаг запрета выдачи камеры при открытых ящиках")
    private Boolean locksPreventCameraTakeWhenOpened;

    @Schema(description = "")
    private Boolean locksWireControl;

    @Schema(description = "Флаг включения видеофиксации")
    private Boolean envControlEnabled;

    @Schema(description = "url IP-камеры")
    private String envControlRtspUrl;

    /**
     * Despite its name, this field is filled from the entity's getEnvControlMode; per its schema
     * text, it chooses between video and photo capture.
     */
    @Schema(description = "Режим видеофиксации(видео/фото)")
    private Boolean envControlModeVideo;

    @Schema(description = "Количество фото")
    private Integer envControlImageCount;

    @Schema(description = "Длительность видео")
    private Integer envControlVideoDuration;

    @Schema(description = "")
    private Boolean cameraSelectionEnabled;

    @Schema(description = "Флаг контроля неавторизованного изъятия")
    private Boolean unauthorizedEjectControlEnabled;

    @Schema(description = "Флаг включения скринсейвера")
    private Boolean screensaverEnabled;

    @Schema(description = "Время включения скринсейвера")
    private Integer screensaverDuration;

    @Schema(description = "Флаг включения темной темы")
    private Boolean darkThemeEnabled;

    @Schema(description = "Флаг включения функции автовыхода")
    private Boolean autoLogoutEnabled;

    @Schema(description = "Время автовыхода по бездействию")
    private Integer autoLogoutTimeout;

    /**
     * Copies values one by one from the entity, so a field added here must also be assigned in
     * this list or it stays null. A null settings argument throws NullPointerException at the
     * first getter call.
     */
    public ClosedV1DeviceSettingsDto(final Settings settings) {
        this.id = settings.getId();
        this.updateUrl = settings.getUpdateUrl();
        this.chargeFakeDuration = settings.getChargeFakeDuration();
        this.chargeFakeEstimated = settings.getChargeFakeEstimated();
        this.chargeMinAcceptable = settings.getChargeMinAcceptable();
        this.cameraModelSupport = settings.getCameraModelSupport();
        this.cameraAllowStorage = settings.getCameraAllowStorage();
        this.cameraAllowIdPreset = settings.getCameraAllowIdPreset();
        this.cameraAutoRegister = settings.getCameraAutoRegister();
        this.attachCameraToUserMode = settings.getAttachCameraToUserMode();
        this.cameraSettingsVideoDuration = settings.getCameraSettingsVideoDuration();
        this.cameraSettingsVideoResolutionLow = settings.getCameraSettingsVideoResolutionLow();
        this.cameraSettingsVideoResolution = settings.getCameraSettingsVideoResolution();
        this.cameraSettingsPhotoResolution = settings.getCameraSettingsPhotoResolution();
        this.cameraSettingsPhotoNumber = settings.getCameraSettingsPhotoNumber();
        this.cameraSettingsGpsEnabled = settings.getCameraSettingsGpsEnabled();
        this.cameraSettingsIrcutModeEnabled = settings.getCameraSettingsIrcutModeEnabled();
        this.cameraSettingsVolumePercent = settings.getCameraSettingsVolumePercent();
        this.powerButtonDisabled = settings.getPowerButtonDisabled();
        this.videoButtonDisabled = settings.getVideoButtonDisabled();
        this.commonAudioVolumeLevel = settings.getCommonAudioVolumeLevel();
        this.locksEnabled = settings.getLocksEnabled();
        this.locksPort = settings.getLocksPort();
        this.locksPreventCameraTakeWhenOpened = settings.getLocksPreventCameraTakeWhenOpened();
        this.locksWireControl = settings.getLocksWireControl();
        this.envControlEnabled = settings.getEnvControlEnabled();
        this.envControlRtspUrl = settings.getEnvControlRtspUrl();
        // The source getter name differs from this field's name, so a rename on either side must
        // be matched here by hand.
        this.envControlModeVideo = settings.getEnvControlMode();
        this.envControlImageCount = settings.getEnvControlImageCount();
        this.envControlVideoDuration = settings.getEnvControlVideoDuration();
        // The storage, proxy and data-centre groups are copied after the camera and lock groups;
        // the assignments are independent, so their order has no effect.
        this.storageRoot = settings.getStorageRoot();
        this.storageMinFreeSpace = settings.getStorageMinFreeSpace();
        this.storageCleanupScheduleEnabled = settings.getStorageCleanupScheduleEnabled();
        this.storageCleanupScheduleHour = settings.getStorageCleanupScheduleHour();
        this.storageAutoCleanupEnabled = settings.getStorageAutoCleanupEnabled();
        this.proxyEnabled = settings.getProxyEnabled();
        this.proxyUsername = settings.getProxyUsername();
        this.proxyPassword = settings.getProxyPassword();
        this.proxyHost = settings.getProxyHost();
        this.proxyPort = settings.getProxyPort();
        this.dcIp = settings.getDcIp();
        this.dcPort = settings.getDcPort();
        this.dcEnabled = settings.getDcEnabled();
        this.dcInstanceName = settings.getDcInstanceName();
        this.cameraSelectionEnabled = settings.getCameraSelectionEnabled();
        this.unauthorizedEjectControlEnabled = settings.getUnauthorizedEjectControlEnabled();
        this.screensaverEnabled = settings.getScreensaverEnabled();
        this.screensaverDuration = settings.getScreensaverDuration();
        this.darkThemeEnabled = settings.getDarkThemeEnabled();
        this.autoLogoutEnabled = settings.getAutoLogoutEnabled();
        this.autoLogoutTimeout = settings.getAutoLogoutTimeout();
    }

    /**
     * Builds text of the form "Settings:{ name:value name:value}". Null fields are skipped, so an
     * instance from the no-argument constructor prints "Settings:{}".
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Settings:{");
        // Reflection picks up any field later added to the class with no change to this method.
        // Java does not guarantee the order of getDeclaredFields, so the printed field order may
        // not follow the declarations.
        for (final Field field: ClosedV1DeviceSettingsDto.class.getDeclaredFields()) {
            try {
                // Reading private fields reflectively works without setAccessible because the call
                // is made from inside the declaring class. If a read throws, the catch below
                // swallows the exception and that field is simply left out of the output.
                final Object v = field.get(this);
                // Only non-null values are printed. For example, with id 5, proxyHost "h" and all
                // else null, the output shows just the id and proxyHost entries, each preceded by
                // a space.
                if(v != null) {
                    // The mask is chosen by field name alone: a non-null proxyPassword always
                    // prints as six asterisks, whatever its length. Other values go through
                    // StringBuilder's append(Object), which calls their own toString, so a
                    // Timestamp prints in its standard form.
                    builder.append(" ").append(field.getName()).append(":" ).append("proxyPassword".equals(field.getName()) ? "******" : v);
                }
            } catch (Exception ignored) {
            }
        }
        // The closing brace follows the last entry with no space before it. Every entry begins
        // with its own space, so no separator logic is needed between entries.
        builder.append("}");
        return builder.toString();
    }

}
