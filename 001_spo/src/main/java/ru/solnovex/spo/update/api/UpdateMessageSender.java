/*
 * Fetches the list of available updates with an HTTP GET to the given URL and deserializes the
 * JSON reply into ListOfUpdatesDto. If a proxy is given, the request is sent through it. The
 * returned body is logged before it is handed back.
 */
package ru.solnovex.spo.update.api;

import java.net.Proxy;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import ru.solnovex.spo.exceptions.UpdateServerException;
import ru.solnovex.spo.web.api.v1.dto.ListOfUpdatesDto;

@Service
public class UpdateMessageSender {
    private static final Logger log = LoggerFactory.getLogger(UpdateMessageSender.class);

    public ListOfUpdatesDto sendRequest(String host, Proxy proxy) throws URISyntaxException {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Type", "application/json");
        // The entity carries only headers; a GET here sends no body.
        HttpEntity entity = new HttpEntity(headers);
        ResponseEntity<ListOfUpdatesDto> responseEntity;
        // A null proxy uses a RestTemplate with its default request factory; otherwise a
        // SimpleClientHttpRequestFactory routes the request through the proxy.
        if (null == proxy) {
            responseEntity = (new RestTemplate()).exchange(host, HttpMethod.GET, entity, ListOfUpdatesDto.class);
        } else {
            SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
            requestFactory.setProxy(proxy);
            responseEntity = (new RestTemplate(requestFactory)).exchange(host, HttpMethod.GET, entity, ListOfUpdatesDto.class);
        }
        if (responseEntity.getStatusCode().isError()) {
            // Any 4xx or 5xx status on the returned entity becomes an UpdateServerException.
            throw new UpdateServerException();
        } else {
            // The body can be null when the server replies with no content, and that null is
            // returned to the caller.
            ListOfUpdatesDto listOfUpdatesDto = responseEntity.getBody();
            log.info("UPD SERVER reply: {}", listOfUpdatesDto);
            return listOfUpdatesDto;
        }
    }
}
