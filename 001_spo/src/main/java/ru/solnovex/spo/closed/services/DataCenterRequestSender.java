/*
 * Sends a ping DTO to a data-center URL by HTTP POST, building a RestTemplate for each call that
 * connects either directly or through the proxy described by Config. Any failure is reduced to an
 * empty 500 response, so callers always receive a ResponseEntity.
 */
package ru.solnovex.spo.closed.services;

import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import ru.solnovex.spo.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.closed.api.v1.dto.PingResponseDto;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.primitives.ProxyDesc;

@Service
public class DataCenterRequestSender {
    private static final Logger log = LoggerFactory.getLogger(DataCenterRequestSender.class);

    private final Config config;

    public ResponseEntity<PingResponseDto> sendRequest(PingDto pingDto, String host) {
        try {
            RestTemplate restTemplate = getRestTemplate();
            // With ClientErrorHandler, HTTP error statuses come back as responses, so the catch
            // below only sees transport, proxy or body conversion failures.
            restTemplate.setErrorHandler(new ClientErrorHandler());
            return restTemplate.exchange(host, HttpMethod.POST, new HttpEntity<>(pingDto), PingResponseDto.class);
        } catch (Exception ex) {
            // The exception itself is not logged; the caller only learns of the failure through
            // the 500 status returned next.
            log.error("Ping DC failed");
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * A new template is built on every call, so changes to the proxy settings in Config take
     * effect on the next request.
     */
    public RestTemplate getRestTemplate() {
        ProxyDesc proxyDesc = getProxyDesc();
        if (proxyDesc == null) return new RestTemplate();

        //Добавляем прокси
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        Proxy proxy = proxyDesc.toProxy();
        requestFactory.setProxy(proxy);
        //Передаем авторизацию на прокси сервере
        String proxyAuth = "Basic " + Base64.getEncoder().encodeToString((proxyDesc.getUsername() + ":" + proxyDesc.getPassword()).getBytes((StandardCharsets.UTF_8)));

        return new RestTemplateBuilder()
                .requestFactory(() -> requestFactory)
                .defaultHeader("Proxy-Authorization", proxyAuth)
                .build();
    }

    private ProxyDesc getProxyDesc() {
        ProxyDesc proxyDesc = config.getProxyDesc();
        // A proxy counts as configured only when ProxyDesc.toProxy returns a non-null Proxy;
        // otherwise a plain RestTemplate is used.
        if (proxyDesc.toProxy() == null) return null;

        return proxyDesc;
    }

    public DataCenterRequestSender(final Config config) {
        this.config = config;
    }
}
