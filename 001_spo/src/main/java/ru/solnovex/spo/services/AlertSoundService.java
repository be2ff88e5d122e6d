/*
 * Controls the alarm buzzer for unauthorized ejects through an audio player that is created at
 * startup. On start it sounds the alarm right away if an unauthorized eject is already recorded.
 * Playing sets the volume first and only happens while the control setting is enabled. On shutdown
 * it kills the player and updates the volume again.
 */
package ru.solnovex.spo.services;

import javax.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.service.UnauthorizedEjectControlService;
import ru.solnovex.spo.init.DoAfterStart;
import ru.solnovex.spo.primitives.AudioPlayer;

@Service
@RequiredArgsConstructor
public class AlertSoundService {
    private static final Logger log = LoggerFactory.getLogger(AlertSoundService.class);

    /**
     * Stays null until init succeeds and is set back to null in done. Every method checks for null
     * first.
     */
    private AudioPlayer audioPlayer;
    private boolean playing = false;
    private boolean alert = false;
    private final Config config;
    private final UnauthorizedEjectControlService unauthorizedEjectControlService;

    public boolean play() {
        // The alert is marked before the player check, so isAlert can be true while nothing plays.
        alert = true;

        if (null == audioPlayer) {
            return false;
        }
        playing = audioPlayer.play();

        return playing;
    }

    public void stop() {
        alert = false;
        playing = false;

        if (null != audioPlayer) {
            audioPlayer.stop();
        }
    }

    /**
     * If creating the player throws, the error is only logged and the field may stay null.
     */
    @DoAfterStart
    public void init() {
        try {
            audioPlayer = new AudioPlayer();

            if (unauthorizedEjectControlService.exists()) {
                playSoundAlert();
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Kills the player and drops it, so later play calls return false.
     */
    @PreDestroy
    public void done() {
        if (null != audioPlayer) {
            audioPlayer.kill();
            audioPlayer = null;
        }
        config.updateSoundVolume();
    }

    public void playSoundAlert() {
        if (config.getSettings().getUnauthorizedEjectControlEnabled()) {
            // Logs only when starting from silence, not on repeated calls while the buzzer is
            // sounding.
            if (! isPlaying()) {
                log.info("BUZZER: enabling...");
            }
            config.updateSoundVolume();
            this.play();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isAlert() {
        return alert;
    }
}
