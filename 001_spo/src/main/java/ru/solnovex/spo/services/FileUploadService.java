/*
 * Serves stored media files looked up by UUID as HTTP 206 responses, either one bounded chunk of a
 * range request or the whole file. Both paths compute an inclusive byte range, put it in a
 * Content-Range header and ask FileSender for exactly those bytes of the file's path and root.
 */
package ru.solnovex.spo.services;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.closed.services.FileSender;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.service.FileControlService;

@Component
@RequiredArgsConstructor
@Slf4j
public class FileUploadService {

    private final Config config;
    private final FileSender fileSender;
    private final FileControlService filesControlService;

    /**
     * Needs a Range header of the form bytes=START-..., of which only START is used; the end
     * requested by the client is ignored and at most 1 MiB is returned. For a 3,000,000-byte file,
     * start 0 gives end 1,048,575; start 2,500,000 gives 3,548,575, which is clipped to 2,999,999.
     */
    public ResponseEntity<ByteArrayResource> getFileByParts(HttpHeaders headers, UUID uuid) throws Exception {
        CamFile mediaFile = filesControlService.findByUuid(uuid);

        List<String> list = headers.get("range");
        String range = list.get(0);
        String[] ranges = range
                .replace("bytes=", "")
                .split("-");

        long rangeStart = Long.parseLong(ranges[0]);
        long rangeEnd = rangeStart + 1024 * 1024 - 1;

        // Clips the chunk to the last byte of the file so the range never runs past it.
        if (rangeEnd >= mediaFile.getSize()) {
            rangeEnd = mediaFile.getSize() - 1;
        }

        HttpHeaders responseHttpHeaders = new HttpHeaders();
        responseHttpHeaders.put(HttpHeaders.CONTENT_RANGE, getContentRange(rangeStart, rangeEnd, mediaFile.getSize()));

        return ResponseEntity
                .status(HttpStatus.PARTIAL_CONTENT)
                .headers(responseHttpHeaders)
                .body(
                        fileSender.writeToStream(
                                mediaFile.getPath(),
                                mediaFile.getRoot(),
                                rangeStart,
                                rangeEnd
                        )
                );
    }

    /**
     * Sends the whole file, bytes 0 to size-1, still with status 206 and a Content-Range covering
     * the full length. The content type is probed from the configured storage root joined with the
     * file path and falls back to application/octet-stream when probing gives null.
     */
    public ResponseEntity<ByteArrayResource> getFullFile(UUID uuid) throws Exception {
        CamFile mediaFile = filesControlService.findByUuid(uuid);
        HttpHeaders responseHttpHeaders = new HttpHeaders();
        responseHttpHeaders.put(HttpHeaders.CONTENT_RANGE, getContentRange(0L, mediaFile.getSize() - 1L, mediaFile.getSize()));
        responseHttpHeaders.put(HttpHeaders.CONTENT_TYPE, List.of(
                Objects.requireNonNullElse(
                        Files.probeContentType(Path.of(config.getSettings().getStorageRoot() + "/" + mediaFile.getPath())),
                        "application/octet-stream")
        ));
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
     * Builds the header value in the form bytes START-END/SIZE, for example bytes
     * 0-1048575/3000000; it is wrapped in a list because HttpHeaders.put takes a list of values.
     */
    private List<String> getContentRange(long rangeStart, long rangeEnd, long size) {
        List<String> contentRange = new ArrayList<>();
        contentRange.add(new StringJoiner("")
                .add("bytes")
                .add(" ")
                .add(String.valueOf(rangeStart))
                .add("-")
                .add(String.valueOf(rangeEnd))
                .add("/")
                .add(String.valueOf(size))
                .toString());
        return contentRange;
    }
}
