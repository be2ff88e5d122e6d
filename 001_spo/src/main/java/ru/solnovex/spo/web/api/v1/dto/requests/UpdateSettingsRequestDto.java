/*
 * Collects the device settings whose update is validated into one read-only type, built from
 * either the web API's SettingsDto or the closed API's ClosedV1DeviceSettingsDto. Both
 * constructors copy the same fifteen fields one to one from their source. Lombok @Getter exposes
 * them, and since no setters exist and no constructor takes no arguments, the values are fixed
 * once an instance is built.
 */
package ru.solnovex.spo.web.api.v1.dto.requests;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceSettingsDto;
import ru.solnovex.spo.web.api.v1.dto.SettingsDto;

@Getter
@Schema(description = "Настройки, у которых есть валидвция при обновлении")
public class UpdateSettingsRequestDto {


    @Schema(description = "Адрес сервера обновлений")
    private String updateUrl;

    @Schema(description = "Путь хранилища данных")
    private String storageRoot;

    @Schema(description = "Флаг разрешения проксирования")
    private Boolean proxyEnabled;

    @Schema(description = "Логин для авторизации на прокси-сервере")
    private String proxyUsername;

    /**
     * Copied unchanged from the source object and returned as is by the generated getter.
     */
    @Schema(description = "Пароль для авторизации на прокси-сервере")
    private String proxyPassword;

    @Schema(description = "Адрес прокси-сервера")
    private String proxyHost;

    /**
     * proxyPort is an Integer, while dcPort below is a String; each keeps its source's type, and
     * nothing is parsed or range-checked here.
     */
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

    @Schema(description = "Разрешение видео(низкое)")
    private String cameraSettingsVideoResolutionLow;

    @Schema(description = "Разрешение видео(высокое)")
    private String cameraSettingsVideoResolution;

    /**
     * Boxed Integer, so a count that is not set stays null rather than becoming zero.
     */
    @Schema(description = "Количество фото")
    private Integer envControlImageCount;

    @Schema(description = "Длительность видео")
    private Integer envControlVideoDuration;

    /**
     * Assigns each getter's value unchanged, with no conversion, defaults or null checks. A null
     * settingsDto throws NullPointerException at the first getter, and a null field in it stays
     * null here.
     */
    public UpdateSettingsRequestDto(SettingsDto settingsDto) {
        this.updateUrl = settingsDto.getUpdateUrl();
        this.storageRoot = settingsDto.getStorageRoot();
        this.proxyEnabled = settingsDto.getProxyEnabled();
        this.proxyUsername = settingsDto.getProxyUsername();
        this.proxyPassword = settingsDto.getProxyPassword();
        this.proxyHost = settingsDto.getProxyHost();
        this.proxyPort = settingsDto.getProxyPort();
        this.dcIp = settingsDto.getDcIp();
        this.dcPort = settingsDto.getDcPort();
        this.dcEnabled = settingsDto.getDcEnabled();
        this.dcInstanceName = settingsDto.getDcInstanceName();
        this.cameraSettingsVideoResolutionLow = settingsDto.getCameraSettingsVideoResolutionLow();
        this.cameraSettingsVideoResolution = settingsDto.getCameraSettingsVideoResolution();
        this.envControlImageCount = settingsDto.getEnvControlImageCount();
        this.envControlVideoDuration = settingsDto.getEnvControlVideoDuration();
    }

    /**
     * Mirrors the SettingsDto constructor field for field. A setting added to this class must be
     * copied in both constructors, or instances built from one source will leave it null.
     */
    public UpdateSettingsRequestDto(ClosedV1DeviceSettingsDto closedV1DeviceSettingsDto) {
        this.updateUrl = closedV1DeviceSettingsDto.getUpdateUrl();
        this.storageRoot = closedV1DeviceSettingsDto.getStorageRoot();
        this.proxyEnabled = closedV1DeviceSettingsDto.getProxyEnabled();
        this.proxyUsername = closedV1DeviceSettingsDto.getProxyUsername();
        this.proxyPassword = closedV1DeviceSettingsDto.getProxyPassword();
        this.proxyHost = closedV1DeviceSettingsDto.getProxyHost();
        this.proxyPort = closedV1DeviceSettingsDto.getProxyPort();
        this.dcIp = closedV1DeviceSettingsDto.getDcIp();
        this.dcPort = closedV1DeviceSettingsDto.getDcPort();
        this.dcEnabled = closedV1DeviceSettingsDto.getDcEnabled();
        this.dcInstanceName = closedV1DeviceSettingsDto.getDcInstanceName();
        this.cameraSettingsVideoResolutionLow = closedV1DeviceSettingsDto.getCameraSettingsVideoResolutionLow();
        this.cameraSettingsVideoResolution = closedV1DeviceSettingsDto.getCameraSettingsVideoResolution();
        this.envControlImageCount = closedV1DeviceSettingsDto.getEnvControlImageCount();
        this.envControlVideoDuration = closedV1DeviceSettingsDto.getEnvControlVideoDuration();
    }
}
