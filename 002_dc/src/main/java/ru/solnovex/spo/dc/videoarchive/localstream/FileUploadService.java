/*
 * Serves stored media files over HTTP as 206 Partial Content responses, either as one bounded
 * chunk starting at the client's Range offset or as the whole file at once. Each public method
 * looks the file up by UUID through the files control service and builds a Content-Range header
 * with getContentRange. It then passes the file's path, root and inclusive byte bounds to the file
 * sender, and the resource that call returns becomes the response body.
 */
package ru.solnovex.spo.dc.videoarchive.localstream;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.service.FileSender;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;

/**
 * File Upload Management service.
 *
 */
@Component
public class FileUploadService {

    /**
     * Logger.
     */
    private static final Logger log = LoggerFactory.getLogger(FileUploadService.class);

    /**
     * Size of one requested part in bytes.
     */
    private static final long MEGABYTE = 1024L * 1024L;

    /**
     * File Sender bean.
     */
    private final FileSender fileSender;

    /**
     * Files Control Service bean.
     */
    private final FilesControlService filesControlService;

    /**
     * Settings Control Service bean.
     */
    private final SettingsControlServiceImpl settingsControlService;

    /**
     * Collect file bytes and form ByteArrayResource in parts.
     *
     * @param requestHead - request header
     * @param uuid - file uuid
     * @return ByteArrayResource
     */
    public ResponseEntity<ByteArrayResource> getFileByParts(
            final HttpHeaders requestHead,
            final UUID uuid
    ) throws Exception {

        MediaFile mediaFile = filesControlService.findByUuid(uuid);

        // Only the first Range value is read, and only its start offset is used. Any end the
        // client asks for is ignored, and the chunk length is set by MEGABYTE instead.
        List<String> ranges = requestHead.get("range");
        String range = ranges.get(0);
        // Strips the unit prefix and splits on the dash, so "bytes=2097152-" yields ["2097152"]
        // and a start offset of 2097152.
        String[] rangeArr = range.replace("bytes=", "").split("-");
        long rangeStart = Long.parseLong(rangeArr[0]);
        // Both bounds are inclusive, so an unclamped chunk covers MEGABYTE + 1 bytes.
        long rangeEnd = rangeStart + MEGABYTE;

        // Clamps the end to the file's last byte. For a 3,000,000-byte file and a start of
        // 2097152, the end 3145728 becomes 2999999, which gives Content-Range bytes
        // 2097152-2999999/3000000.
        if (rangeEnd >= mediaFile.getSize()) {
            rangeEnd = mediaFile.getSize() - 1;
        }
        HttpHeaders responseHttpHeaders = new HttpHeaders();
        responseHttpHeaders.put("Content-Range", getContentRange(rangeStart, rangeEnd, mediaFile.getSize()));

        return ResponseEntity.status(HttpStatus.PARTIAL_CONTENT)
                .headers(responseHttpHeaders)
                .body(fileSender.writeToStream(mediaFile.getPath(), mediaFile.getRoot(), rangeStart, rangeEnd));
    }

    /**
     * Form full ByteArrayResource.
     *
     * @param uuid - file uuid
     * @return ByteArrayResource - full file
     */
    public ResponseEntity<ByteArrayResource> getFullFile(final UUID uuid) throws Exception {
        // Sends the whole file in a single response, with the same 206 status and Content-Range
        // header that getFileByParts uses.
        MediaFile mediaFile = filesControlService.findByUuid(uuid);

        HttpHeaders responseHttpHeaders = new HttpHeaders();
        // The range covers the entire file, from byte 0 to size - 1, so a 100-byte file gets bytes
        // 0-99/100.
        responseHttpHeaders.put("Content-Range", getContentRange(0, mediaFile.getSize() - 1, mediaFile.getSize()));
        // Probes the MIME type from a path made of the configured storage root, a slash and the
        // file's relative path. Files.probeContentType returns null when it cannot tell the type,
        // and then no Content-Type header is added.
        String contentType = Files.probeContentType(
                Path.of(settingsControlService.getSettings().getStorageRoot() + "/" + mediaFile.getPath())
        );
        if (contentType != null) {
            responseHttpHeaders.put(
                    "Content-Type",
                    List.of(contentType)
            );
        }

        return ResponseEntity
                .status(HttpStatus.PARTIAL_CONTENT)
                .headers(responseHttpHeaders)
                .body(
                        fileSender.writeToStream(
                                mediaFile.getPath(),
                                mediaFile.getRoot(),
                                0,
                                mediaFile.getSize() - 1
                        )
                );
    }

    /**
     * Form Content Range.
     *
     * @param rangeStart - range first byte.
     * @param rangeEnd - range last byte.
     * @param size - file size.
     * @return List
     */
    private List<String> getContentRange(final long rangeStart, final long rangeEnd, final long size) {
        // Returns a one-element list because HttpHeaders.put takes a list of values for each
        // header name. For (0, 99, 100) the single value is bytes 0-99/100.
        List<String> contentRange = new ArrayList<>();
        String crStr = new StringJoiner("")
                .add("bytes")
                .add(" ")
                .add(String.valueOf(rangeStart))
                .add("-")
                .add(String.valueOf(rangeEnd))
                .add("/")
                .add(String.valueOf(size))
                .toString();
        contentRange.add(crStr);
        return contentRange;
    }

    /**
     * Constructor.
     *
     * @param fileSender Autowired bean
     * @param filesControlService Autowired bean
     * @param settingsControlService Autowired bean
     */
    public FileUploadService(
            final FileSender fileSender,
            final FilesControlService filesControlService,
            final SettingsControlServiceImpl settingsControlService
    ) {
        // Spring injects all three collaborators through this constructor, and both public methods
        // depend on them.
        this.fileSender = fileSender;
        this.filesControlService = filesControlService;
        this.settingsControlService = settingsControlService;
    }
}
