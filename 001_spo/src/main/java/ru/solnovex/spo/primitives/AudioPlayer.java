/*
 * Plays the bundled alert sound on an endless loop. The first play loads it into a single Clip,
 * and later plays reuse that clip. stop halts playback but keeps the clip open for the next play.
 * kill releases the clip, so the next play loads the sound again.
 */
package ru.solnovex.spo.primitives;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayer {
    private static final Logger log = LoggerFactory.getLogger(AudioPlayer.class);

    private AudioInputStream audioInputStream;
    private Clip clip;

    private static final String ALERT_SOUND_FILENAME = "/sound/alert.wav";

    public boolean play() {
        try {
            if (null == clip) {
                InputStream sound = getClass().getResourceAsStream(ALERT_SOUND_FILENAME);

                audioInputStream = AudioSystem.getAudioInputStream(new BufferedInputStream(sound));

                DataLine.Info info = new DataLine.Info(Clip.class, audioInputStream.getFormat());

                clip = (Clip) AudioSystem.getLine(info);
                clip.open(audioInputStream);
            }

            // An end point of -1 means the last frame, so each loop covers the whole sound.
            clip.setLoopPoints(0, -1);
            clip.loop(Clip.LOOP_CONTINUOUSLY);

            return true;
        } catch (Exception e) {
            log.error("", e);

            // Dropping a half-opened clip makes the next play retry the full load rather than
            // reuse a broken line.
            try {
                if (null != clip) {
                    clip.close();
                    clip = null;
                }
            } catch (Exception ee) {
                log.error("", ee);
            }

            return false;
        }
    }

    public void stop() {
        try {
            if (null != clip) {
                clip.stop();
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    public void kill() {
        try {
            if (null != clip) {
                clip.close();
            }
        } catch (Exception e) {
            log.error("", e);
        }

        // Cleared even when close fails, so the next play always rebuilds the clip.
        clip = null;
    }
}
