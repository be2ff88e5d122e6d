/*
 * Builds Spring HTTP headers for JSON calls, including byte-range request headers whose range
 * string and length come from the same inclusive start and end bounds.
 */
package ru.solnovex.spo.dc.toolbox;

import java.util.Arrays;
import java.util.StringJoiner;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

@Component
public class RequestHelper {

    /**
     * Returns an entity with no body that carries only a JSON content type header.
     */
    public HttpEntity getHttpEntity(){

        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Type", "application/json");
        return new HttpEntity<>(headers);

    }

    /**
     * Both bounds must be non-null because the length calculation unboxes them; for 0 and 1023 the
     * headers carry range "bytes=0-1023" and length 1024.
     */
    public HttpHeaders createRequestHeaders(Long rangeStart, Long rangeEnd) {

        HttpHeaders headers = new HttpHeaders();
            headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_OCTET_STREAM, MediaType.ALL));
            headers.add(HttpHeaders.CONTENT_LENGTH, getContentLength(rangeStart, rangeEnd));
            headers.add(HttpHeaders.ACCEPT_RANGES, "bytes");
            headers.add("range", getRange(rangeStart, rangeEnd));

            return headers;

    }

    private String getRange(Long rangeStart, Long rangeEnd) {
        return new StringJoiner("")
                .add("bytes")
                .add("=")
                .add(String.valueOf(rangeStart))
                .add("-").add(String.valueOf(rangeEnd)).toString();
    }

    private String getContentLength(Long rangeStart, Long rangeEnd) {
        // Ranges are inclusive at both ends, hence the +1.
        return String.valueOf(rangeEnd-rangeStart+1);
    }

}
