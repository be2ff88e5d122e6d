/*
 * Copies the subtitle stream of a video into a sidecar file beside it by running ffmpeg as a child
 * process, and logs through the camera's slot logger. The public extract call logs the command,
 * runs the process and maps its merged output to either the sidecar path or null. I/O and
 * interruption failures also yield null, so callers only need to test the result for null.
 */
package ru.solnovex.spo.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;
import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.toolbox.CommandHelper;

/**
 * GPS extraction helper
 */
@Component
@RequiredArgsConstructor
public class GpsExtractor {

    private final CommandHelper commandHelper;

    /**
     * Extract GPS track data via ffmpeg
     *
     * @param cam Usb camera descriptor
     * @param src source video file path
     * @return generated gps track file path, or null on failure
     */
    public String extract(UsbCamera cam, String src) {
        try {
            // The sidecar is always the source path plus ".gps", which is the same path
            // GpsImporterHelper.makeFullPath builds.
            String outName = src + ".gps";
            // This string is only logged; the process itself is started from the separate argument
            // list in runCommand.
            final String cmd = makeCommand(src, outName);
            log(cam, "Extracting GPS track: {}", cmd);
            final String out = runCommand(src, outName);
            // With -v error ffmpeg prints only errors, so empty merged output is taken as success
            // and any text is logged as the failure reason.
            if (out.isEmpty()) {
                return outName;
            }
            log(cam, "Extracting GPS track - failed: {}, error: {}", src, out);
        } catch (IOException ex) {
            log(cam, "Extracting GPS track - failed: {}", src, ex);
        }
        return null;
    }

    private String makeCommand(String src, String outName) {
        return String.format("ffmpeg -y -v error -i %1$s -map 0:s -c copy -f data %2$s", src,
                outName);
    }

    private String runCommand(String src, String outName) throws IOException {
        final Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", src,
                "-map", "0:s", "-c", "copy", "-f", "data", outName)
                .redirectErrorStream(true)
                .start();
        final String out;
        // Standard error is merged into standard output, so draining this one stream before
        // waitFor reads all output and keeps the child from blocking on a full pipe.
        try (InputStream in = process.getInputStream()) {
            out = IOUtils.toString(in, StandardCharsets.UTF_8).trim();
        }
        try {
            process.waitFor();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag and rethrows as an IOException subtype, so extract
            // catches it and returns null.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for ffmpeg");
        }
        return out;
    }

    private void log(UsbCamera cam, String description, Object ... params) {
        SlotLoggerFactory.get(cam).info(description, params);
    }
}
