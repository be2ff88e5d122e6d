/*
 * Reads a byte range of a file under a storage root into memory and returns it as a Spring
 * ByteArrayResource, using the configured storage root when no root is passed and refusing paths
 * that resolve outside that root.
 */
package ru.solnovex.spo.closed.services;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;

@Component
public class FileSender {
    private static final Logger log = LoggerFactory.getLogger(FileSender.class);
    private final Config config;

    public ByteArrayResource writeToStream(String path, String root, long rangeStart, long rangeEnd) throws Exception {
        if (root == null) {
            root = config.getSettings().getStorageRoot();
        }

        String filePath = root + "/" + path;
        // Normalizing both paths collapses ".." segments, so a path such as "../x" lands outside
        // the root and fails the prefix check.
        Path basePath = Paths.get(root + "/").toAbsolutePath().normalize();
        Path resolvedPath = Paths.get(filePath).toAbsolutePath().normalize();
        if (!resolvedPath.startsWith(basePath)) {
            throw new IllegalArgumentException("Invalid file path: " + path);
        }
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try (RandomAccessFile r = new RandomAccessFile(resolvedPath.toString(), "r")){
            r.seek(rangeStart);
            // For rangeStart 0 and rangeEnd 1500, the first pass requests min(1024, 1501) = 1024
            // bytes, the second min(1024, 477) = 477, then pos reaches 2048 and the loop stops.
            for (long pos = rangeStart; pos < rangeEnd; pos += buffer.length) {
                int read = r.read(buffer, 0, (int) Math.min(buffer.length, rangeEnd - pos + 1));
                // end of file reached
                if (read < 0) {
                    // A short file returns whatever bytes were read before its end.
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        }

        return new ByteArrayResource(byteArrayOutputStream.toByteArray());
    }

    /**
     * Config is read only when no root is given.
     */
    public FileSender(final Config config) {
        this.config = config;
    }
}
