/*
 * Error handler that lets every HTTP response through as a success, whatever its status.
 */
package ru.solnovex.spo.dc.closed.service;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class ClientErrorHandler implements ResponseErrorHandler {
    @Override
    public boolean hasError( final ClientHttpResponse response ) throws IOException {
        // False here keeps handleError from running, so 4xx and 5xx responses reach the caller.
        return false;
    }

    @Override
    public void handleError( final ClientHttpResponse response ) throws IOException {

    }

}
