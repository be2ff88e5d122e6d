package ru.solnovex.spo.crm.model;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceSettingsDto;
import ru.solnovex.spo.web.api.v1.dto.SettingsDto;

@Table("spo_settings")
public class Settings {

    @Id
    @Column("id")
    private Long id;

    // соединение

    @Column("update_url")
    private String updateUrl = "http://www.download.example/firmware/spo-mavr/";

    @Column("common_audio_volume_level")
    private Integer commonAudioVolumeLevel = 50;

    // питание

    @Column("charge_fake_duration")
    private Integer chargeFakeDuration = 7;

    @Column("charge_fake_estimated")
    private Boolean chargeFakeEstimated = true;

    @Column("charge_min_acceptable")
    private Integer chargeMinAcceptable = 95;

    // камера

    @Column("camera_model_support")
    private String cameraModelSupport = "7412";

    @Column("camera_allow_storage")
    private Boolean cameraAllowStorage = false;

    @Column("camera_allow_id_preset")
    private Boolean cameraAllowIdPreset = false;

    @Column("camera_auto_register")
    private Boolean cameraAutoRegister = false;

    @Column("camera_settings_video_duration")
    private Integer cameraSettingsVideoDuration = 5;

    @Column("camera_settings_video_resolution_low")
    private String cameraSettingsVideoResolutionLow = "848x480_30P";

    @Column("camera_settings_video_resolution")
    private String cameraSettingsVideoResolution = "1280x720_30P";

    @Column("camera_settings_photo_resolution")
    private Integer cameraSettingsPhotoResolution = 0;

    @Column("camera_settings_photo_number")
    private Integer cameraSettingsPhotoNumber = 0;

    @Column("camera_settings_gps_enabled")
    private Boolean cameraSettingsGpsEnabled = true;

    @Column("camera_settings_ircut_mode_enabled")
    private Boolean cameraSettingsIrcutModeEnabled = true;

    @Column("camera_settings_volume_percent")
    private Integer cameraSettingsVolumePercent = 100;

    // замки

    @Column("locks_enabled")
    private Boolean locksEnabled = false;

    @Column("locks_port")
    private String locksPort = "/dev/ttyACM0";

    @Column("locks_prevent_camera_take_when_opened")
    private Boolean locksPreventCameraTakeWhenOpened = false;

    @Column("locks_wire_control")
    private Boolean locksWireControl = false;

    // контроль внешних условий

    @Column("env_control_enabled")
    private Boolean envControlEnabled = false;

    @Column("env_control_rtsp_url")
    private String envControlRtspUrl = "";

    @Column("env_control_mode")
    private Boolean envControlMode = false;

    @Column("env_control_image_count")
    private Integer envControlImageCount = 1;

    @Column("env_control_video_duration")
    private Integer envControlVideoDuration = 5;

    // хранилище

    @Column("storage_root")
    private String storageRoot = "c:/copcam";

    @Column("storage_min_free_space")
    private Long storageMinFreeSpace = 200L;

    @Column("storage_cleanup_schedule_enabled")
    private Boolean storageCleanupScheduleEnabled = false;

    @Column("storage_cleanup_schedule_hour")
    private Integer storageCleanupScheduleHour = 0;

    @Column("storage_auto_cleanup_enabled")
    private Boolean storageAutoCleanupEnabled = false;

    // сеть

    @Column("proxy_enabled")
    private Boolean proxyEnabled = false;

    @Column("proxy_username")
    private String proxyUsername = "";

    @Column("proxy_password")
    private String proxyPassword = "";

    @Column("proxy_host")
    private String proxyHost = "";

    @Column("proxy_port")
    private Integer proxyPort = 3128;

    @Column("dc_ip")
    private String dcIp = "";

    @Column("dc_port")
    private String dcPort = "";

    @Column("dc_enabled")
    private Boolean dcEnabled = false;

    @Column("dc_instance_name")
    private String dcInstanceName = "";

    // базовая логика работы приложения

    @Column("camera_selection_enabled")
    private Boolean cameraSelectionEnabled = false;

    @Column("unauthorized_eject_control_enabled")
    private Boolean unauthorizedEjectControlEnabled = true;

    @Column("screensaver_enabled")
    private Boolean screensaverEnabled = false;

    @Column("screensaver_duration")
    private Integer screensaverDuration = 5;

    @Column("dark_theme_enabled")
    private Boolean darkThemeEnabled = false;

    @Column("attach_camera_to_user_mode")
    private Boolean attachCameraToUserMode = false;

    @Column("auto_logout_enabled")
    private Boolean autoLogoutEnabled = false;

    @Column("auto_logout_timeout")
    private Integer autoLogoutTimeout = 60;

    @Column("power_button_disabled")
    private Boolean powerButtonDisabled = false;

    @Column("video_button_disabled")
    private Boolean videoButtonDisabled = false;

    @Column("auto_backup_enabled")
    private Boolean autoBackupEnabled = false;

    @Column("auto_backup_hour")
    private Integer autoBackupHour = 0;

    @Column("auto_backup_period")
    private Integer autoBackupPeriod = 1;

    @Column("last_auto_backup_ts")
    private Timestamp lastAutoBackupTs;

    public Settings setFromDto(SettingsDto settingsDto) {
        setUpdateUrl(settingsDto.getUpdateUrl());
        setCommonAudioVolumeLevel(settingsDto.getCommonAudioVolumeLevel());
        setChargeFakeDuration(settingsDto.getChargeFakeDuration());
        setChargeFakeEstimated(settingsDto.getChargeFakeEstimated());
        setChargeMinAcceptable(settingsDto.getChargeMinAcceptable());
        setCameraModelSupport(settingsDto.getCameraModelSupport());
        setCameraAllowStorage(settingsDto.getCameraAllowStorage());
        setCameraAllowIdPreset(settingsDto.getCameraAllowIdPreset());
        setCameraAutoRegister(settingsDto.getCameraAutoRegister());
        setCameraSettingsVideoDuration(settingsDto.getCameraSettingsVideoDuration());
        setCameraSettingsVideoResolutionLow(settingsDto.getCameraSettingsVideoResolutionLow());
        setCameraSettingsVideoResolution(settingsDto.getCameraSettingsVideoResolution());
        setCameraSettingsPhotoResolution(settingsDto.getCameraSettingsPhotoResolution());
        setCameraSettingsPhotoNumber(settingsDto.getCameraSettingsPhotoNumber());
        setCameraSettingsGpsEnabled(settingsDto.getCameraSettingsGpsEnabled());
        setCameraSettingsIrcutModeEnabled(settingsDto.getCameraSettingsIrcutModeEnabled());
        setCameraSettingsVolumePercent(settingsDto.getCameraSettingsVolumePercent());
        setLocksEnabled(settingsDto.getLocksEnabled());
        setLocksPort(settingsDto.getLocksPort());
        setLocksPreventCameraTakeWhenOpened(settingsDto.getLocksPreventCameraTakeWhenOpened());
        setLocksWireControl(settingsDto.getLocksWireControl());
        setEnvControlEnabled(settingsDto.getEnvControlEnabled());
        setEnvControlRtspUrl(settingsDto.getEnvControlRtspUrl());
        setEnvControlMode(settingsDto.getEnvControlModeVideo());
        setEnvControlImageCount(settingsDto.getEnvControlImageCount());
        setEnvControlVideoDuration(settingsDto.getEnvControlVideoDuration());
        setStorageRoot(settingsDto.getStorageRoot());
        setStorageMinFreeSpace(settingsDto.getStorageMinFreeSpace());
        setStorageCleanupScheduleEnabled(settingsDto.getStorageCleanupScheduleEnabled());
        setStorageCleanupScheduleHour(settingsDto.getStorageCleanupScheduleHour());
        setStorageAutoCleanupEnabled(settingsDto.getStorageAutoCleanupEnabled());
        setProxyEnabled(settingsDto.getProxyEnabled());
        setProxyUsername(settingsDto.getProxyUsername());
        setProxyPassword(settingsDto.getProxyPassword());
        setProxyHost(settingsDto.getProxyHost());
        setProxyPort(settingsDto.getProxyPort());
        setDcIp(settingsDto.getDcIp());
        setDcPort(settingsDto.getDcPort());
        setDcEnabled(settingsDto.getDcEnabled());
        setDcInstanceName(settingsDto.getDcInstanceName());
        setCameraSelectionEnabled(settingsDto.getCameraSelectionEnabled());
        setUnauthorizedEjectControlEnabled(settingsDto.getUnauthorizedEjectControlEnabled());
        setScreensaverEnabled(settingsDto.getScreensaverEnabled());
        setScreensaverDuration(settingsDto.getScreensaverDuration());
        setDarkThemeEnabled(settingsDto.getDarkThemeEnabled());
        setAttachCameraToUserMode(settingsDto.getAttachCameraToUserMode());
        setAutoLogoutEnabled(settingsDto.getAutoLogoutEnabled());
        setAutoLogoutTimeout(settingsDto.getAutoLogoutTimeout());
        setPowerButtonDisabled(settingsDto.getPowerButtonDisabled());
        setVideoButtonDisabled(settingsDto.getVideoButtonDisabled());
        return this;
    }

    public Settings setFromDto(ClosedV1DeviceSettingsDto closedV1DeviceSettingsDto) {
        setUpdateUrl(closedV1DeviceSettingsDto.getUpdateUrl());
        setCommonAudioVolumeLevel(closedV1DeviceSettingsDto.getCommonAudioVolumeLevel());
        setChargeFakeDuration(closedV1DeviceSettingsDto.getChargeFakeDuration());
        setChargeFakeEstimated(closedV1DeviceSettingsDto.getChargeFakeEstimated());
        setChargeMinAcceptable(closedV1DeviceSettingsDto.getChargeMinAcceptable());
        setCameraModelSupport(closedV1DeviceSettingsDto.getCameraModelSupport());
        setCameraAllowStorage(closedV1DeviceSettingsDto.getCameraAllowStorage());
        setCameraAllowIdPreset(closedV1DeviceSettingsDto.getCameraAllowIdPreset());
        setCameraAutoRegister(closedV1DeviceSettingsDto.getCameraAutoRegister());
        setCameraSettingsVideoDuration(closedV1DeviceSettingsDto.getCameraSettingsVideoDuration());
        setCameraSettingsVideoResolutionLow(closedV1DeviceSettingsDto.getCameraSettingsVideoResolutionLow());
        setCameraSettingsVideoResolution(closedV1DeviceSettingsDto.getCameraSettingsVideoResolution());
        setCameraSettingsPhotoResolution(closedV1DeviceSettingsDto.getCameraSettingsPhotoResolution());
        setCameraSettingsPhotoNumber(closedV1DeviceSettingsDto.getCameraSettingsPhotoNumber());
        setCameraSettingsGpsEnabled(closedV1DeviceSettingsDto.getCameraSettingsGpsEnabled());
        setCameraSettingsIrcutModeEnabled(closedV1DeviceSettingsDto.getCameraSettingsIrcutModeEnabled());
        setCameraSettingsVolumePercent(closedV1DeviceSettingsDto.getCameraSettingsVolumePercent());
        setLocksEnabled(closedV1DeviceSettingsDto.getLocksEnabled());
        setLocksPort(closedV1DeviceSettingsDto.getLocksPort());
        setLocksPreventCameraTakeWhenOpened(closedV1DeviceSettingsDto.getLocksPreventCameraTakeWhenOpened());
        setLocksWireControl(closedV1DeviceSettingsDto.getLocksWireControl());
        setEnvControlEnabled(closedV1DeviceSettingsDto.getEnvControlEnabled());
        setEnvControlRtspUrl(closedV1DeviceSettingsDto.getEnvControlRtspUrl());
        setEnvControlMode(closedV1DeviceSettingsDto.getEnvControlModeVideo());
        setEnvControlImageCount(closedV1DeviceSettingsDto.getEnvControlImageCount());
        setEnvControlVideoDuration(closedV1DeviceSettingsDto.getEnvControlVideoDuration());
        setStorageRoot(closedV1DeviceSettingsDto.getStorageRoot());
        setStorageMinFreeSpace(closedV1DeviceSettingsDto.getStorageMinFreeSpace());
        setStorageCleanupScheduleEnabled(closedV1DeviceSettingsDto.getStorageCleanupScheduleEnabled());
        setStorageCleanupScheduleHour(closedV1DeviceSettingsDto.getStorageCleanupScheduleHour());
        setStorageAutoCleanupEnabled(closedV1DeviceSettingsDto.getStorageAutoCleanupEnabled());
        setProxyEnabled(closedV1DeviceSettingsDto.getProxyEnabled());
        setProxyUsername(closedV1DeviceSettingsDto.getProxyUsername());
        setProxyPassword(closedV1DeviceSettingsDto.getProxyPassword());
        setProxyHost(closedV1DeviceSettingsDto.getProxyHost());
        setProxyPort(closedV1DeviceSettingsDto.getProxyPort());
        setDcIp(closedV1DeviceSettingsDto.getDcIp());
        setDcPort(closedV1DeviceSettingsDto.getDcPort());
        setDcEnabled(closedV1DeviceSettingsDto.getDcEnabled());
        setDcInstanceName(closedV1DeviceSettingsDto.getDcInstanceName());
        setCameraSelectionEnabled(closedV1DeviceSettingsDto.getCameraSelectionEnabled());
        setUnauthorizedEjectControlEnabled(closedV1DeviceSettingsDto.getUnauthorizedEjectControlEnabled());
        setScreensaverEnabled(closedV1DeviceSettingsDto.getScreensaverEnabled());
        setScreensaverDuration(closedV1DeviceSettingsDto.getScreensaverDuration());
        setDarkThemeEnabled(closedV1DeviceSettingsDto.getDarkThemeEnabled());
        setAttachCameraToUserMode(closedV1DeviceSettingsDto.getAttachCameraToUserMode());
        setAutoLogoutEnabled(closedV1DeviceSettingsDto.getAutoLogoutEnabled());
        setAutoLogoutTimeout(closedV1DeviceSettingsDto.getAutoLogoutTimeout());
        setPowerButtonDisabled(closedV1DeviceSettingsDto.getPowerButtonDisabled());
        setVideoButtonDisabled(closedV1DeviceSettingsDto.getVideoButtonDisabled());
        return this;
    }

    private void setDcInstanceName(String dcInstanceName) {
        if (dcInstanceName != null) {
            this.dcInstanceName = dcInstanceName;
        }
    }
    
    private void setUpdateUrl(String updateUrl) {
        if (updateUrl != null) {
            this.updateUrl = updateUrl;
        }
    }

    private void setCommonAudioVolumeLevel(Integer commonAudioVolumeLevel) {
        if (commonAudioVolumeLevel != null) {
            this.commonAudioVolumeLevel = commonAudioVolumeLevel;
        }
    }

    private void setChargeFakeDuration(Integer chargeFakeDuration) {
        if (chargeFakeDuration != null) {
            this.chargeFakeDuration = chargeFakeDuration;
        }
    }

    private void setChargeFakeEstimated(Boolean chargeFakeEstimated) {
        if (chargeFakeEstimated != null) {
            this.chargeFakeEstimated = chargeFakeEstimated;
        }
    }

    private void setChargeMinAcceptable(Integer chargeMinAcceptable) {
        if (chargeMinAcceptable != null) {
            if (chargeMinAcceptable < 0) {
                chargeMinAcceptable = 0;
            }

            if (chargeMinAcceptable > 100) {
                chargeMinAcceptable = 100;
            }

            this.chargeMinAcceptable = chargeMinAcceptable;
        }
    }

    private void setCameraModelSupport(String cameraModelSupport) {
        if (cameraModelSupport != null) {
            this.cameraModelSupport = cameraModelSupport;
        }
    }

    private void setCameraAllowStorage(Boolean cameraAllowStorage) {
        if (cameraAllowStorage != null) {
            this.cameraAllowStorage = cameraAllowStorage;
        }
    }

    private void setCameraAllowIdPreset(Boolean cameraAllowIdPreset) {
        if (cameraAllowIdPreset != null) {
            this.cameraAllowIdPreset = cameraAllowIdPreset;
        }
    }

    private void setCameraAutoRegister(Boolean cameraAutoRegister) {
        if (cameraAutoRegister != null) {
            this.cameraAutoRegister = cameraAutoRegister;
        }
    }

    private void setCameraSettingsVideoDuration(Integer cameraSettingsVideoDuration) {
        if (cameraSettingsVideoDuration != null) {
            this.cameraSettingsVideoDuration = cameraSettingsVideoDuration;
        }
    }

    private void setCameraSettingsVideoResolutionLow(String cameraSettingsVideoResolutionLow) {
        if (cameraSettingsVideoResolutionLow != null) {
            this.cameraSettingsVideoResolutionLow = cameraSettingsVideoResolutionLow;
        }
    }

    private void setCameraSettingsVideoResolution(String cameraSettingsVideoResolution) {
        if (cameraSettingsVideoResolution != null) {
            this.cameraSettingsVideoResolution = cameraSettingsVideoResolution;
        }
    }

    private void setCameraSettingsPhotoResolution(Integer cameraSettingsPhotoResolution) {
        if (cameraSettingsPhotoResolution != null) {
            this.cameraSettingsPhotoResolution = cameraSettingsPhotoResolution;
        }
    }

    private void setCameraSettingsPhotoNumber(Integer cameraSettingsPhotoNumber) {
        if (cameraSettingsPhotoNumber != null) {
            this.cameraSettingsPhotoNumber = cameraSettingsPhotoNumber;
        }
    }

    private void setCameraSettingsGpsEnabled(Boolean cameraSettingsGpsEnabled) {
        if (cameraSettingsGpsEnabled != null) {
            this.cameraSettingsGpsEnabled = cameraSettingsGpsEnabled;
        }
    }

    private void setCameraSettingsIrcutModeEnabled(Boolean cameraSettingsIrcutModeEnabled) {
        if (cameraSettingsIrcutModeEnabled != null) {
            this.cameraSettingsIrcutModeEnabled = cameraSettingsIrcutModeEnabled;
        }
    }

    private void setCameraSettingsVolumePercent(Integer cameraSettingsVolumePercent) {
        if (cameraSettingsVolumePercent != null) {
            this.cameraSettingsVolumePercent = cameraSettingsVolumePercent;
        }
    }

    private void setLocksEnabled(Boolean locksEnabled) {
        if (locksEnabled != null) {
            this.locksEnabled = locksEnabled;
        }
    }

    private void setLocksPort(String locksPort) {
        if (locksPort != null) {
            this.locksPort = locksPort;
        }
    }

    private void setLocksPreventCameraTakeWhenOpened(Boolean locksPreventCameraTakeWhenOpened) {
        if (locksPreventCameraTakeWhenOpened != null) {
            this.locksPreventCameraTakeWhenOpened = locksPreventCameraTakeWhenOpened;
        }
    }

    private void setLocksWireControl(Boolean locksWireControl) {
        if (locksWireControl != null) {
            this.locksWireControl = locksWireControl;
        }
    }

    private void setEnvControlEnabled(Boolean envControlEnabled) {
        if (envControlEnabled != null) {
            this.envControlEnabled = envControlEnabled;
        }
    }

    private void setEnvControlRtspUrl(String envControlRtspUrl) {
        if (envControlRtspUrl != null) {
            this.envControlRtspUrl = envControlRtspUrl;
        }
    }

    private void setEnvControlMode(Boolean envControlMode) {
        if (envControlMode != null) {
            this.envControlMode = envControlMode;
        }
    }

    private void setEnvControlImageCount(Integer envControlImageCount) {
        if (envControlImageCount != null) {
            this.envControlImageCount = envControlImageCount;
        }
    }

    private void setEnvControlVideoDuration(Integer envControlVideoDuration) {
        if (envControlVideoDuration != null) {
            this.envControlVideoDuration = envControlVideoDuration;
        }
    }

    private void setStorageRoot(String storageRoot) {
        if (storageRoot != null && Files.isDirectory(Paths.get(storageRoot))) {
            this.storageRoot = storageRoot;
        }
    }

    private void setStorageMinFreeSpace(Long storageMinFreeSpace) {
        if (storageMinFreeSpace != null) {
            this.storageMinFreeSpace = storageMinFreeSpace;
        }
    }

    private void setStorageCleanupScheduleEnabled(Boolean storageCleanupScheduleEnabled) {
        if (storageCleanupScheduleEnabled != null) {
            this.storageCleanupScheduleEnabled = storageCleanupScheduleEnabled;
        }
    }

    private void setStorageCleanupScheduleHour(Integer storageCleanupScheduleHour) {
        if (storageCleanupScheduleHour != null) {
            this.storageCleanupScheduleHour = storageCleanupScheduleHour;
        }
    }

    private void setStorageAutoCleanupEnabled(Boolean storageAutoCleanupEnabled) {
        if (storageAutoCleanupEnabled != null) {
            this.storageAutoCleanupEnabled = storageAutoCleanupEnabled;
        }
    }

    private void setProxyEnabled(Boolean proxyEnabled) {
        if (proxyEnabled != null) {
            this.proxyEnabled = proxyEnabled;
        }
    }

    private void setProxyUsername(String proxyUsername) {
        if (proxyUsername != null) {
            this.proxyUsername = proxyUsername;
        }
    }

    private void setProxyPassword(String proxyPassword) {
        if (proxyPassword != null) {
            this.proxyPassword = proxyPassword;
        }
    }

    private void setProxyHost(String proxyHost) {
        if (proxyHost != null) {
            this.proxyHost = proxyHost;
        }
    }

    private void setProxyPort(Integer proxyPort) {
        if (proxyPort != null) {
            this.proxyPort = proxyPort;
        }
    }

    private void setDcIp(String dcIp) {
        if (dcIp != null) {
            this.dcIp = dcIp;
        }
    }

    private void setDcPort(String dcPort) {
        if (dcPort != null) {
            this.dcPort = dcPort;
        }
    }

    private void setDcEnabled(Boolean dcEnabled) {
        if (dcEnabled != null) {
            this.dcEnabled = dcEnabled;
        }
    }

    private void setCameraSelectionEnabled(Boolean cameraSelectionEnabled) {
        if (cameraSelectionEnabled != null) {
            this.cameraSelectionEnabled = cameraSelectionEnabled;
        }
    }

    private void setUnauthorizedEjectControlEnabled(Boolean unauthorizedEjectControlEnabled) {
        if (unauthorizedEjectControlEnabled != null) {
            this.unauthorizedEjectControlEnabled = unauthorizedEjectControlEnabled;
        }
    }

    private void setScreensaverEnabled(Boolean screensaverEnabled) {
        if (screensaverEnabled != null) {
            this.screensaverEnabled = screensaverEnabled;
        }
    }

    private void setScreensaverDuration(Integer screensaverDuration) {
        if (screensaverDuration != null) {
            this.screensaverDuration = screensaverDuration;
        }
    }

    private void setDarkThemeEnabled(Boolean darkThemeEnabled) {
        if (darkThemeEnabled != null) {
            this.darkThemeEnabled = darkThemeEnabled;
        }
    }

    private void setAttachCameraToUserMode(Boolean attachCameraToUserMode) {
        if (attachCameraToUserMode != null) {
            this.attachCameraToUserMode = attachCameraToUserMode;
        }
    }

    private void setAutoLogoutEnabled(Boolean autoLogoutEnabled) {
        if (autoLogoutEnabled != null) {
            this.autoLogoutEnabled = autoLogoutEnabled;
        }
    }

    private void setAutoLogoutTimeout(Integer autoLogoutTimeout) {
        if (autoLogoutTimeout != null) {
            this.autoLogoutTimeout = autoLogoutTimeout;
        }
    }

    private void setPowerButtonDisabled(Boolean powerButtonDisabled) {
        if (powerButtonDisabled != null) {
            this.powerButtonDisabled = powerButtonDisabled;
        }
    }

    private void setVideoButtonDisabled(Boolean videoButtonDisabled) {
        if (videoButtonDisabled != null) {
            this.videoButtonDisabled = videoButtonDisabled;
        }
    }

    // public getters

    public Long getId() {
        return id;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public Integer getCommonAudioVolumeLevel() {
        return commonAudioVolumeLevel;
    }

    public Integer getChargeFakeDuration() {
        return chargeFakeDuration;
    }

    public Boolean getChargeFakeEstimated() {
        return chargeFakeEstimated;
    }

    public Integer getChargeMinAcceptable() {
        return chargeMinAcceptable;
    }

    public String getCameraModelSupport() {
        return cameraModelSupport;
    }

    public Boolean getCameraAllowStorage() {
        return cameraAllowStorage;
    }

    public Boolean getCameraAllowIdPreset() {
        return cameraAllowIdPreset;
    }

    public Boolean getCameraAutoRegister() {
        return cameraAutoRegister;
    }

    public Integer getCameraSettingsVideoDuration() {
        return cameraSettingsVideoDuration;
    }

    public String getCameraSettingsVideoResolutionLow() {
        return cameraSettingsVideoResolutionLow;
    }

    public String getCameraSettingsVideoResolution() {
        return cameraSettingsVideoResolution;
    }

    public Integer getCameraSettingsPhotoResolution() {
        return cameraSettingsPhotoResolution;
    }

    public Integer getCameraSettingsPhotoNumber() {
        return cameraSettingsPhotoNumber;
    }

    public Boolean getCameraSettingsGpsEnabled() {
        return cameraSettingsGpsEnabled;
    }

    public Boolean getCameraSettingsIrcutModeEnabled() {
        return cameraSettingsIrcutModeEnabled;
    }

    public Integer getCameraSettingsVolumePercent() {
        return cameraSettingsVolumePercent;
    }

    public Boolean getLocksEnabled() {
        return locksEnabled;
    }

    public String getLocksPort() {
        return locksPort;
    }

    public Boolean getLocksPreventCameraTakeWhenOpened() {
        return locksPreventCameraTakeWhenOpened;
    }

    public Boolean getLocksWireControl() {
        return locksWireControl;
    }

    public Boolean getEnvControlEnabled() {
        return envControlEnabled;
    }

    public String getEnvControlRtspUrl() {
        return envControlRtspUrl;
    }

    public Boolean getEnvControlMode() {
        return envControlMode;
    }

    public Integer getEnvControlImageCount() {
        return envControlImageCount;
    }

    public Integer getEnvControlVideoDuration() {
        return envControlVideoDuration;
    }

    public String getStorageRoot() {
        return storageRoot;
    }

    public Long getStorageMinFreeSpace() {
        return storageMinFreeSpace;
    }

    public Boolean getStorageCleanupScheduleEnabled() {
        return storageCleanupScheduleEnabled;
    }

    public Integer getStorageCleanupScheduleHour() {
        return storageCleanupScheduleHour;
    }

    public Boolean getStorageAutoCleanupEnabled() {
        return storageAutoCleanupEnabled;
    }

    public Boolean getProxyEnabled() {
        return proxyEnabled;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public String getDcIp() {
        return dcIp;
    }

    public String getDcPort() {
        return dcPort;
    }

    public Boolean getDcEnabled() {
        return dcEnabled;
    }

    public String getDcInstanceName() {
        return dcInstanceName;
    }

    public Boolean getCameraSelectionEnabled() {
        return cameraSelectionEnabled;
    }

    public Boolean getUnauthorizedEjectControlEnabled() {
        return unauthorizedEjectControlEnabled;
    }

    public Boolean getScreensaverEnabled() {
        return screensaverEnabled;
    }

    public Integer getScreensaverDuration() {
        return screensaverDuration;
    }

    public Boolean getDarkThemeEnabled() {
        return darkThemeEnabled;
    }

    public Boolean getAttachCameraToUserMode() {
        return attachCameraToUserMode;
    }

    public Boolean getAutoLogoutEnabled() {
        return autoLogoutEnabled;
    }

    public Integer getAutoLogoutTimeout() {
        return autoLogoutTimeout;
    }

    public Boolean getPowerButtonDisabled() {
        return powerButtonDisabled;
    }

    public Boolean getVideoButtonDisabled() {
        return videoButtonDisabled;
    }

    public Boolean getAutoBackupEnabled() {
        return autoBackupEnabled;
    }

    public Integer getAutoBackupHour() {
        return autoBackupHour;
    }

    public Integer getAutoBackupPeriod() {
        return autoBackupPeriod;
    }

    public Timestamp getLastAutoBackupTs() {
        return lastAutoBackupTs;
    }

    public void setLastAutoBackupTs(Timestamp lastAutoBackupTs) {
        this.lastAutoBackupTs = lastAutoBackupTs;
    }

    public Settings() {
    }

    public Settings(final Long id, final String updateUrl, final Integer commonAudioVolumeLevel,
            final Integer chargeFakeDuration, final Boolean chargeFakeEstimated, final Integer chargeMinAcceptable,
            final String cameraModelSupport, final Boolean cameraAllowStorage, final Boolean cameraAllowIdPreset,
            final Boolean cameraAutoRegister, final Integer cameraSettingsVideoDuration,
            final String cameraSettingsVideoResolutionLow, final String cameraSettingsVideoResolution,
            final Integer cameraSettingsPhotoResolution, final Integer cameraSettingsPhotoNumber,
            final Boolean cameraSettingsGpsEnabled, final Boolean cameraSettingsIrcutModeEnabled,
            final Integer cameraSettingsVolumePercent, final Boolean locksEnabled, final String locksPort,
            final Boolean locksPreventCameraTakeWhenOpened, final Boolean locksWireControl,
            final Boolean envControlEnabled, final String envControlRtspUrl, final Boolean envControlMode,
            final Integer envControlImageCount, final Integer envControlVideoDuration, final String storageRoot,
            final Long storageMinFreeSpace, final Boolean storageCleanupScheduleEnabled,
            final Integer storageCleanupScheduleHour, final Boolean storageAutoCleanupEnabled,
            final Boolean proxyEnabled, final String proxyUsername, final String proxyPassword, final String proxyHost,
            final Integer proxyPort, final String dcIp, final String dcPort, final Boolean dcEnabled,
            final String dcInstanceName, final Boolean cameraSelectionEnabled,
            final Boolean unauthorizedEjectControlEnabled, final Boolean screensaverEnabled,
            final Integer screensaverDuration, final Boolean darkThemeEnabled, final Boolean attachCameraToUserMode,
            final Boolean autoLogoutEnabled, final Integer autoLogoutTimeout, final Boolean powerButtonDisabled,
            final Boolean videoButtonDisabled) {
        this.id = id;
        this.updateUrl = updateUrl;
        this.commonAudioVolumeLevel = commonAudioVolumeLevel;
        this.chargeFakeDuration = chargeFakeDuration;
        this.chargeFakeEstimated = chargeFakeEstimated;
        this.chargeMinAcceptable = chargeMinAcceptable;
        this.cameraModelSupport = cameraModelSupport;
        this.cameraAllowStorage = cameraAllowStorage;
        this.cameraAllowIdPreset = cameraAllowIdPreset;
        this.cameraAutoRegister = cameraAutoRegister;
        this.cameraSettingsVideoDuration = cameraSettingsVideoDuration;
        this.cameraSettingsVideoResolutionLow = cameraSettingsVideoResolutionLow;
        this.cameraSettingsVideoResolution = cameraSettingsVideoResolution;
        this.cameraSettingsPhotoResolution = cameraSettingsPhotoResolution;
        this.cameraSettingsPhotoNumber = cameraSettingsPhotoNumber;
        this.cameraSettingsGpsEnabled = cameraSettingsGpsEnabled;
        this.cameraSettingsIrcutModeEnabled = cameraSettingsIrcutModeEnabled;
        this.cameraSettingsVolumePercent = cameraSettingsVolumePercent;
        this.locksEnabled = locksEnabled;
        this.locksPort = locksPort;
        this.locksPreventCameraTakeWhenOpened = locksPreventCameraTakeWhenOpened;
        this.locksWireControl = locksWireControl;
        this.envControlEnabled = envControlEnabled;
        this.envControlRtspUrl = envControlRtspUrl;
        this.envControlMode = envControlMode;
        this.envControlImageCount = envControlImageCount;
        this.envControlVideoDuration = envControlVideoDuration;
        this.storageRoot = storageRoot;
        this.storageMinFreeSpace = storageMinFreeSpace;
        this.storageCleanupScheduleEnabled = storageCleanupScheduleEnabled;
        this.storageCleanupScheduleHour = storageCleanupScheduleHour;
        this.storageAutoCleanupEnabled = storageAutoCleanupEnabled;
        this.proxyEnabled = proxyEnabled;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.dcIp = dcIp;
        this.dcPort = dcPort;
        this.dcEnabled = dcEnabled;
        this.dcInstanceName = dcInstanceName;
        this.cameraSelectionEnabled = cameraSelectionEnabled;
        this.unauthorizedEjectControlEnabled = unauthorizedEjectControlEnabled;
        this.screensaverEnabled = screensaverEnabled;
        this.screensaverDuration = screensaverDuration;
        this.darkThemeEnabled = darkThemeEnabled;
        this.attachCameraToUserMode = attachCameraToUserMode;
        this.autoLogoutEnabled = autoLogoutEnabled;
        this.autoLogoutTimeout = autoLogoutTimeout;
        this.powerButtonDisabled = powerButtonDisabled;
        this.videoButtonDisabled = videoButtonDisabled;
    }
}
