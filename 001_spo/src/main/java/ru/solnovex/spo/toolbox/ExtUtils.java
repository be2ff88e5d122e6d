/*
 * Classifies camera file extensions as video, photo or audio and says which ones may carry a GPS
 * track.
 */
package ru.solnovex.spo.toolbox;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.CamFile;

/**
 * Допустимые расширения файлов камер.
 */
@Component
public class ExtUtils {
    private static final List<String> VIDEO = Arrays.asList("mp4", "mov", "avi");
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg");
    private static final List<String> AUDIO = Arrays.asList("wav", "mp3");
    private static final List<String> GPS_TRACK = Arrays.asList("mp4", "mov");

    /**
     * Compares the extension as given, so "MP4" fails here though the other methods lowercase
     * first; null returns false.
     */
    public boolean isAllowed(String ext) {
        return VIDEO.contains(ext) || PHOTO.contains(ext) || AUDIO.contains(ext);
    }

    public boolean isAllowedToExtractGpsTrack(String ext) {
        return null != ext && GPS_TRACK.contains(ext.toLowerCase());
    }

    /**
     * Takes the extension after the last dot and lowercases it, so "IMG.JPEG" gives photo; any
     * other extension, known or not, yields video.
     */
    public String getCamFileType(CamFile camFile) {
        String ext = FilenameUtils.getExtension(camFile.getPath()).toLowerCase();
        if (PHOTO.contains(ext)) {
            return "photo";
        }
        if (AUDIO.contains(ext)) {
            return "audio";
        }
        return "video";
    }
}
