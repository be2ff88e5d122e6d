/*
 * Serves byte ranges of a media file identified by UUID, either through the file upload service,
 * through the file sender, or by relaying a POST to a device URL. streamFile checks the file
 * record first; when it is not marked downloaded, it resolves the device MAC and a remote session
 * token, rewrites the client's range header into a fixed window and calls exportByParts.
 * exportByParts either answers from the file record with Content-Range headers or builds a device
 * URL and passes the request to downloadByParts. downloadByParts reads the whole remote body into
 * memory before returning it.
 */
package ru.solnovex.spo.dc.closed.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.cache.RemoteSessionCache;
import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.toolbox.Utils;
import ru.solnovex.spo.dc.videoarchive.localstream.FileUploadService;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.MetadatDtoHelper;

@Component
public class FileDownloadHelper {

    private static final Logger log = LoggerFactory.getLogger( FileDownloadHelper.class );
    /**
     * fileSender builds range bodies from the file record, and remoteSessionCache supplies
     * per-user device tokens.
     */
    private final FileSender          fileSender;
    private final RequestSenderHelper requestSenderHelper;
    private final DeviceUrlMaker      deviceUrlMaker;
    private final MetadatDtoHelper    metadatDtoHelper;
    private final FilesControlService filesControlService;
    private final RemoteSessionCache  remoteSessionCache;
    private final FileUploadService   fileUploadService;
    private final Utils               utils;

    public ResponseEntity<ByteArrayResource> streamFile( final HttpHeaders httpHeaders, final String path,
                                                         final UUID uuid, final String login ) throws Exception {

        MediaFile mediaFile = filesControlService.findByUuid( uuid );
        // A non-null download marker hands the request to fileUploadService, which skips the
        // device lookup and the range rewrite.
        if (null != mediaFile && null != mediaFile.getDownloaded()) {
            return fileUploadService.getFileByParts( httpHeaders, uuid );
        }
        final var filesToFind = metadatDtoHelper.getFileUuidRequest( uuid, path );
        final var devicesMac = deviceUrlMaker.getDevicesMac( filesToFind.getPath() );
        String authToken;
        try {
            // The session key is utils.getParams() plus "/" plus the login, paired with the first
            // device MAC; an empty MAC list throws here, and a missing session yields a null token
            // rather than an error.
            authToken = Optional.ofNullable(
                            remoteSessionCache.getUserRemoteSession( utils.getParams() + "/" + login, devicesMac.get( 0 ) ) )
                    .map( RemoteSession::getToken )
                    .orElse( null );
        } catch( UnknownHostException e ) {
            // Checked network exceptions from the session lookup are rethrown unchecked so the
            // method signature stays unchanged.
            throw new RuntimeException( e );
        } catch( SocketException e ) {
            throw new RuntimeException( e );
        }
        final List<String> range = new ArrayList<>();
        // A range header is required, because httpHeaders.get returns null when the header is
        // absent.
        String rangeHeader = httpHeaders.get( "range" ).get( 0 );
        // Only the client's start offset survives; for example "bytes=500-" becomes
        // "bytes=500-1049076", and this replaces the range entry in the caller's own header
        // object.
        range.add( getRange( rangeHeader ) );
        httpHeaders.put( "range", range );
        return exportByParts( filesToFind, httpHeaders, authToken );
    }

    public ResponseEntity<ByteArrayResource> exportByParts( final FileUuidRequestDto fileUuidRequestDto,
                                                            final HttpHeaders httpHeaders, final String authToken )
            throws Exception {

        var path = fileUuidRequestDto.getPath();

        // A blank path means the file is resolved from its stored record rather than from the
        // requested path.
        if (path.isBlank()) {
            MediaFile mediaFile = filesControlService.findByUuid( fileUuidRequestDto.getFileUuid() );
            if (null == mediaFile.getDownloaded()) {
                // A file that is not yet downloaded is fetched from its device, using the MAC plus
                // "/" as the path, and falls through to the relay below.
                path = mediaFile.getDeviceMac() + "/";
            } else {
                List<String> rangeByteData = httpHeaders.get( "range" );
                if (rangeByteData != null && rangeByteData.size() > 0) {
                    String rangeData = rangeByteData.get( 0 );
                    // split drops trailing empty strings, so "bytes=100-" yields one element and
                    // the end defaults to fileSize - 1; with fileSize 1000, "bytes=900-2000" is
                    // clamped to 900-999.
                    String[] range = rangeData.replace( "bytes=", "" ).split( "-" );
                    long fileSize = mediaFile.getSize();
                    long rangeStart = Long.parseLong( range[0] );
                    long rangeEnd = range.length > 1 && !range[1].isBlank() ? Long.parseLong( range[1] ) : fileSize - 1;

                    if (rangeEnd >= fileSize) {
                        rangeEnd = fileSize - 1;
                    }
                    if (rangeStart < 0 || rangeStart >= fileSize || rangeEnd < rangeStart) {
                        return ResponseEntity.status( HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE )
                                .header( "Content-Range", "bytes */" + fileSize )
                                .build();
                    }
                    // Content-Range and the optional Authorization header are built separately and
                    // both added to the builder; Authorization appears only when a token was
                    // found.
                    HttpHeaders h = new HttpHeaders();
                    h.put( "Content-Range", getContentRange( rangeStart, rangeEnd, fileSize ) );
                    HttpHeaders headers = new HttpHeaders();
                    Optional.ofNullable( authToken ).ifPresent( s -> headers.put( "Authorization", List.of( s ) ) );
                    return ResponseEntity.status( HttpStatus.PARTIAL_CONTENT ).headers( h ).headers( headers )
                            .body( fileSender.writeToStream( mediaFile.getPath(), mediaFile.getRoot(), rangeStart,
                                    rangeEnd ) );
                }
            }
        }
        var url = deviceUrlMaker.bakeUrl( fileUuidRequestDto, path, "file" );
        // The URL is built from the original path first, so a "/" path still reaches the URL but
        // is sent as an empty path in the request body.
        if ("/".equals( fileUuidRequestDto.getPath() )) {
            fileUuidRequestDto.setPath( "" );
        }
        return downloadByParts( url, new HttpEntity<>( fileUuidRequestDto, httpHeaders ), HttpMethod.POST );
    }

    private List<String> getContentRange( final long rangeStart, final long rangeEnd, final long fileSize ) {

        final List<String> rangeAnswer = new ArrayList<>();
        // For start 0, end 99 and size 1000 this gives "bytes 0-99/1000", wrapped in a list for
        // HttpHeaders.put.
        rangeAnswer.add( new StringJoiner( "" )
                .add( "bytes" )
                .add( " " )
                .add( String.valueOf( rangeStart ) )
                .add( "-" )
                .add( String.valueOf( rangeEnd ) )
                .add( "/" )
                .add( String.valueOf( fileSize ) )
                .toString() );
        return rangeAnswer;
    }

    private ResponseEntity<ByteArrayResource> downloadByParts( final String url, final HttpEntity<FileUuidRequestDto> body,
                                                               final HttpMethod httpMethod ) {
        try {
            final var restTemplate = requestSenderHelper.getRestTemplate();
            final var requestCallback =
                    restTemplate.httpEntityCallback( body, StreamingResponseBody.class );
            // The device's headers are copied, but the status is always 206 whatever the device
            // returned.
            final ResponseExtractor<ResponseEntity<ByteArrayResource>> responseExtractor = response -> new ResponseEntity<>(
                    writeToStream( response.getBody() ),
                    response.getHeaders(),
                    HttpStatus.PARTIAL_CONTENT );
            return restTemplate.execute( url, httpMethod, requestCallback, responseExtractor );
        } catch( HttpClientErrorException ex ) {
            log.error( ex.toString() );
            return new ResponseEntity( ex.getResponseBodyAsString(), ex.getStatusCode() );
        }
    }

    private ByteArrayResource writeToStream( final InputStream inputStream ) throws IOException {
        return new ByteArrayResource( inputStream.readAllBytes() );
    }

    private String getRange( final String rangeString ) {
        final Long rangeStart = Long.valueOf( getRangeStart( rangeString ) );
        // The end is start + 1048576, and an HTTP range end is inclusive, so the request covers
        // 1048577 bytes, such as 0-1048576.
        final Long rangeEnd = rangeStart + 1048576L;
        return new StringJoiner( "" )
                .add( "bytes=" )
                .add( String.valueOf( rangeStart ) )
                .add( "-" )
                .add( String.valueOf( rangeEnd ) )
                .toString();
    }

    private String getRangeStart( final String rangeString ) {
        // For "bytes=500-600" this gives "500", and for "bytes=500-" it also gives "500".
        return rangeString.replace( "bytes=", "" ).split( "-" )[0].trim();
    }

    public FileDownloadHelper( final FileSender fileSender, final RequestSenderHelper requestSenderHelper,
                               final DeviceUrlMaker deviceUrlMaker, final MetadatDtoHelper metadatDtoHelper,
                               final FilesControlService filesControlService, final RemoteSessionCache remoteSessionCache,
                               final FileUploadService fileUploadService, final Utils utils ) {
        this.fileSender = fileSender;
        this.requestSenderHelper = requestSenderHelper;
        this.deviceUrlMaker = deviceUrlMaker;
        this.metadatDtoHelper = metadatDtoHelper;
        this.filesControlService = filesControlService;
        this.remoteSessionCache = remoteSessionCache;
        this.fileUploadService = fileUploadService;
        this.utils = utils;
    }
}
