/*
 * Response error handler that reports no response as an error, so a RestTemplate using it returns
 * 4xx and 5xx responses instead of throwing.
 */
package ru.solnovex.spo.closed.services;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class ClientErrorHandler implements ResponseErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return false;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {

    }
}
