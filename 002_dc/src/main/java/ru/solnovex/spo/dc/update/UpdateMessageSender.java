/*
 * Fetches software version information from a remote update host with one GET request and maps the
 * JSON reply into SoftwareVersionsDto. Any exception, including an error status, is logged and
 * turned into a fresh UpdateServerException, so callers handle a single failure type.
 */
package ru.solnovex.spo.dc.update;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.UpdateServerException;
import ru.solnovex.spo.dc.toolbox.RequestHelper;
import ru.solnovex.spo.dc.web.api.v1.dto.SoftwareVersionsDto;

/**
 * Service responsible for checking an update on remote server.
 */
@Service
public class UpdateMessageSender {
    private static final Logger log = LoggerFactory.getLogger(UpdateMessageSender.class);

    private final RequestHelper requestHelper;
    private final RequestSenderHelper requestSenderHelper;

    /**
     * host serves as the full request URL, with headers taken from requestHelper's entity. The
     * returned body can be null if the server sends none.
     */
    public SoftwareVersionsDto sendRequest(String host) {
        try {
            ResponseEntity<SoftwareVersionsDto> responseEntity = requestSenderHelper.getRestTemplate().exchange(host, HttpMethod.GET, requestHelper.getHttpEntity(), SoftwareVersionsDto.class);
            
            // The exception thrown here is caught below, logged and replaced by a new one.
            if(responseEntity.getStatusCode().isError()){
                throw new UpdateServerException();
            }
            
            return responseEntity.getBody();
        } catch (Exception ex) {
            // The cause is logged here because the rethrown exception does not carry it.
            log.error(ex.toString(), ex);
            throw new UpdateServerException();
        }
    }

    public UpdateMessageSender(final RequestHelper requestHelper, final RequestSenderHelper requestSenderHelper) {
        this.requestHelper = requestHelper;
        this.requestSenderHelper = requestSenderHelper;
    }
}
