/*
 * Keeps the node's current Settings in memory. They are loaded once after construction, read
 * through getters, and replaced by the saved copy on each update, and user edits also record a
 * settings-change event. Updates are synchronized so they do not interleave, and volatile makes
 * each new reference visible to readers.
 */
package ru.solnovex.spo.config;

import java.io.IOException;
import java.sql.Timestamp;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceSettingsDto;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.crm.service.SettingsControlService;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.primitives.ProxyDesc;
import ru.solnovex.spo.toolbox.CommandHelper;
import ru.solnovex.spo.web.api.v1.dto.SettingsDto;

/**
 * Текущие настройки узла.
 */
@Component
@RequiredArgsConstructor
public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);

    /** Наибольшее время зарядки камеры, мс. */
    private static final long MAX_CAMERA_CHARGE_TIME = 24 * 60 * 60 * 1000L;
    /** Наименьшее время вне отсека, сбрасывающее сбой зарядки, мс. */
    private static final long MIN_CAMERA_TAKE_TIME = 5 * 60 * 1000L;

    private final SettingsControlService settingsControlService;
    private final EventsFactory eventsFactory;
    private final EventControlService eventControlService;
    private final CommandHelper commandHelper;

    /**
     * Null until init runs after construction.
     */
    private volatile Settings settings;

    @PostConstruct
    public void init() {
        settings = settingsControlService.getSettings();
    }

    public Settings getSettings() {
        return settings;
    }

    public Long getSettingsTs() {
        Event event = eventControlService.findLastSettingsUpdate();
        // Null when there is no settings-update event or it has no time; otherwise milliseconds
        // since the epoch.
        return null == event || null == event.getTs() ? null : event.getTs().getTime();
    }

    /**
     * Returns 86,400,000 ms, that is 24 × 60 × 60 × 1000.
     */
    public long getMaxCameraChargeTime() {
        return MAX_CAMERA_CHARGE_TIME;
    }

    /**
     * Returns 300,000 ms, that is 5 × 60 × 1000.
     */
    public long getMinCameraTakeTime() {
        return MIN_CAMERA_TAKE_TIME;
    }

    public ProxyDesc getProxyDesc() {
        // A null proxyEnabled counts as disabled; the other proxy values are passed as stored,
        // null included.
        return new ProxyDesc(
                Boolean.TRUE.equals(settings.getProxyEnabled()),
                settings.getProxyHost(),
                settings.getProxyPort(),
                settings.getProxyUsername(),
                settings.getProxyPassword()
        );
    }

    public synchronized void updateAllSettings(SettingsDto settingsDto, User user) {
        // setFromDto is applied to the current object and the saved result becomes current; if
        // save throws, the field is not reassigned and no event is created.
        settings = settingsControlService.save(settings.setFromDto(settingsDto));
        eventsFactory.createEvent(Events.SETTINGS_CHANGE, user);
    }

    public synchronized void updateAllSettings(ClosedV1DeviceSettingsDto settingsDto, String remoteUserInfo,
                                               String deviceInfo, User user) {
        settings = settingsControlService.save(settings.setFromDto(settingsDto));
        // The second comment reads remoteUserInfo(deviceInfo), for example u1(d1); a null part
        // appears as the text null.
        eventsFactory.createEvent(Events.SETTINGS_CHANGE, user, EventParams.builder()
                .secondComment(remoteUserInfo + "(" + deviceInfo + ")")
                .build());
    }

    public synchronized void updateLastAutoBackupTs(Timestamp ts) {
        // Only the backup time changes; the object returned by save becomes current.
        settings.setLastAutoBackupTs(ts);
        settings = settingsControlService.save(settings);
    }

    public void updateSoundVolume() {
        // A stored level of 70 gives the command amixer -q set Master 70%.
        String cmd = "amixer -q set Master " + settings.getCommonAudioVolumeLevel() + "%";
        try {
            log.info("Установка громкости: {}", cmd);
            // An IOException is logged and swallowed, so the caller carries on.
            commandHelper.execCommand(cmd);
        } catch (IOException e) {
            log.error("Не удалось установить громкость: {}", e.getMessage());
        }
    }
}
