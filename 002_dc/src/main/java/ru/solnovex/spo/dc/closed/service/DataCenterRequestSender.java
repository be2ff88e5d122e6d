package ru.solnovex.spo.dc.closed.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PingPeriodDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;

@Service
public class DataCenterRequestSender {

    private static final Logger log = LoggerFactory.getLogger( DataCenterRequestSender.class );
    private final RequestSenderHelper requestSenderHelper;

    /**
     * Send one ping request on DC.
     *
     * @param pingDto    object with data, that has send for DC
     * @param pingDcPath URL, on which it is necessary to do ping
     * @return periodicity of sending ping requests. It depends on body of the response.
     */
    public ResponseEntity<PingPeriodDto> sendRequest( final PingDto pingDto, final String pingDcPath ) {
        try {
            return requestSenderHelper.getRestTemplate()
                    .exchange( pingDcPath, HttpMethod.POST, new HttpEntity<>( pingDto ), PingPeriodDto.class );
        } catch( final Exception ex ) {
            log.error( "Ping DC failed" );
            if( ex instanceof HttpClientErrorException exception && exception.getStatusCode().is4xxClientError() ) {
                return new ResponseEntity<>( exception.getStatusCode() );
            }
            return new ResponseEntity<>( HttpStatus.INTERNAL_SERVER_ERROR );
        }
    }

    public DataCenterRequestSender( final RequestSenderHelper requestSenderHelper ) {
        this.requestSenderHelper = requestSenderHelper;
    }
}
