package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Field;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.crm.model.Settings;

@Data
@NoArgsConstructor
@Schema(description = "Дескриптор параметров системы")
public class SettingsDto {

    private Long id;


    /**
     * Адрес сервера обновлений.
     */
    private String updateUrl;

    /**
     * Время, отводимое заряд ДЗ при отсутствии данных о ёмкости.
     */
    private Integer chargeFakeDuration;

    /**
     * Признак включения режима предполагаемого заряда ДЗ на базе времени.
     */
    private Boolean chargeFakeEstimated;

    /**
     * Минимальное значение тока заряда ДЗ, при котором считается что проще воткнуть.
     */
    private Integer chargeMinAcceptable;

    /**
     * Строка, содержащая название модели комплекта поддержки для обеспечения его инициализации.
     */
    private String cameraModelSupport;

    /**
     * Признак разрешения хранения ID блока в незащищённой области ДЗ.
     */
    private Boolean cameraAllowStorage;

    /**
     * Признак разрешения предустановки ID блока с помощью константы.
     */
    private Boolean cameraAllowIdPreset;

    /**
     * Признак разрешения авторегистрации установленных на станцию-носитель блоков.
     */
    private Boolean cameraAutoRegister;

    /**
     * Признак разрешения привязки блока к пользователю.
     */
    private Boolean attachCameraToUserMode;


    /**
     * Длительность записи видео.
     */
    private Integer cameraSettingsVideoDuration;

    /**
     * LOW значение разрешения для записи видео.
     */
    private String cameraSettingsVideoResolutionLow;

    /**
     * Значение разрешения для записи видео.
     */
    private String cameraSettingsVideoResolution;

    /**
     * Значение разрешения для создания фото.
     */
    private Integer cameraSettingsPhotoResolution;

    /**
     * Количество фото, создаваемых за одно нажатие.
     */
    private Integer cameraSettingsPhotoNumber;

    /**
     * Признак включения GPS на носимой видеокамере.
     */
    private Boolean cameraSettingsGpsEnabled;

    /**
     * Признак включения IR механизма на носимой видеокамере.
     */
    private Boolean cameraSettingsIrcutModeEnabled;

    /**
     * Процент громкости Вкл./Выкл. на носимой видеокамере.
     */
    private Integer cameraSettingsVolumePercent;

    /**
     * Признак запрета нажатия кнопки "Питания" блока.
     */
    private Boolean powerButtonDisabled;

    /**
     * Признак запрета нажатия кнопки активации видеокамеры.
     */
    private Boolean videoButtonDisabled;

    /**
     * Уровень громкости аудио системы по умолчанию (в процентах).
     */
    private Integer commonAudioVolumeLevel;


    /**
     * Признак включения блокировок.
     */
    private Boolean locksEnabled;

    /**
     * Последовательный порт КСЗИ.
     */
    private String locksPort;

    /**
     * Признак запрета активации видеокамеры при открытых блокировках ДЗ.
     */
    private Boolean locksPreventCameraTakeWhenOpened;

    /**
     * Признак включения режима проводного управления блокировками.
     */
    private Boolean locksWireControl;

    /**
     * Признак включения контроля окружения.
     */
    private Boolean envControlEnabled;

    /**
     * URL RTSP потока с камеры контроля окружения.
     */
    private String envControlRtspUrl;

    /**
     * Признак включения режима видео в контроле окружения.
     */
    private Boolean envControlModeVideo;

    /**
     * Количество изображений для съёмки.
     */
    private Integer envControlImageCount;

    /**
     * Продолжительность видео для съёмки.
     */
    private Integer envControlVideoDuration;

    /**
     * Путь к папке размещения медиаконтента.
     */
    private String storageRoot;

    /**
     * Объём свободного места на диске, при котором запускается процедура очистки.
     */
    private Long storageMinFreeSpace;

    /**
     * Признак включения расписания очистки хранилища.
     */
    private Boolean storageCleanupScheduleEnabled;

    /**
     * Час, в который стартует процедура очистки хранилища.
     */
    private Integer storageCleanupScheduleHour;

    /**
     * Признак включения автоматической очистки хранилища.
     */
    private Boolean storageAutoCleanupEnabled;


    /**
     * Признак включения временного доступа к сети.
     */
    private Boolean proxyEnabled;

    /**
     * Имя для доступа в сеть.
     */
    private String proxyUsername;

    /**
     * Пароль для доступа в сеть.
     */
    private String proxyPassword;

    /**
     * Адрес прокси-сервера.
     */
    private String proxyHost;

    /**
     * Порт прокси-сервера.
     */
    private Integer proxyPort;

    /**
     * IP ППДЗ для определения компьютерной сети.
     */
    private String dcIp;

    /**
     * Порт ППДЗ для определения конкретного компьютера.
     */
    private String dcPort;

    /**
     * Признак включения поиска ППДЗ в локальной компьютерной сети.
     */
    private Boolean dcEnabled;

    /**
     * Имя запущенного ППДЗ для идентификации блока.
     */
    private String dcInstanceName;


    /**
     * Признак включения режима, позволяющего проходить авторизацию в ПП через идентификаторы от управляемой станции-носителя.
     */
    private Boolean cameraSelectionEnabled;

    /**
     * Признак включения режима, запрещающего демонстрировать окно с паролем по вставке носимой видеокамеры не авторизованным пользователям.
     */
    private Boolean unauthorizedEjectControlEnabled;


    /**
     * Признак включения заставки.
     */
    private Boolean screensaverEnabled;

    /**
     * Длительность заставки.
     */
    private Integer screensaverDuration;

    /**
     * Признак включения тёмной темы.
     */
    private Boolean darkThemeEnabled;

    /**
     * Признак включения функционала автоматического деавторизации при неактивности устройства.
     */
    private Boolean autoLogoutEnabled;

    /**
     * Таймаут неактивности устройства для автоматической деавторизации.
     */
    private Integer autoLogoutTimeout;

    public SettingsDto(final Settings settings) {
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
        this.envControlModeVideo = settings.getEnvControlMode();
        this.envControlImageCount = settings.getEnvControlImageCount();
        this.envControlVideoDuration = settings.getEnvControlVideoDuration();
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

    @Override
    public String toString() {
        var builder = new StringBuilder("Settings:{");
        for(Field field : SettingsDto.class.getDeclaredFields()) {
            try {
                var value = field.get(this);
                if(value != null) {
                    // the proxy password is never written out in plain text
                    builder.append(" ").append(field.getName()).append(":")
                            .append("proxyPassword".equals(field.getName()) ? "******" : value);
                }
            } catch (Exception e) {
            }
        }
        builder.append("}");
        return builder.toString();
    }
}
