/*
 * Sends JSON POST requests, plus one GET, to remote device-control endpoints through Spring's
 * RestTemplate and maps each reply onto a response DTO. Direct variants post a ready DTO to a full
 * URL supplied by the caller, some with a caller-supplied Authorization token. Proxy variants
 * instead build the URL from the request's path through DeviceUrlMaker, and take the token from a
 * cached remote session for the login and the first device MAC in that path. Each request gets a
 * fresh RestTemplate from getRestTemplate, which routes through the proxy described by ProxyMaker
 * when one is configured. Most methods turn a 4xx HttpClientErrorException into a ResponseEntity
 * carrying the error text and status; other failures reach the caller.
 */
package ru.solnovex.spo.dc.closed.api.v1.toolbox;

import java.net.Proxy;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.cache.RemoteSessionCache;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedAuthResponseDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedCamerasStateDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceEventsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceUserDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceUsersDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedEnvShotsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedPhotoDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedSystemInfoDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.DeletedFilesDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.EnvShotExportRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.GpsTrackDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataWithTracksDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PhotoRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.SetImportanceRemoteDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.boxes.ClosedV1DeviceBoxesDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteGroupAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDeviceAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteSetLicenseDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUpdateSettingsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUserUpdateDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.slots.ClosedV1DeviceSlotsDto;
import ru.solnovex.spo.dc.proxy.ProxyDesc;
import ru.solnovex.spo.dc.proxy.ProxyMaker;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.toolbox.RequestHelper;
import ru.solnovex.spo.dc.toolbox.Utils;
import ru.solnovex.spo.dc.web.api.v1.dto.ChildDevicesDto;
import ru.solnovex.spo.dc.web.api.v1.dto.DeviceEventsRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.DevicesAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupsAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.InitialSettingsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseInfoDto;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseWithMacsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.StorageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.TreeDto;
import ru.solnovex.spo.dc.web.api.v1.dto.VersionDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteAuthRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteLogoutRequestDto;

/**
 * Spring service. Lombok builds one constructor over the five final instance fields, and Spring
 * injects through it; the static logger is not a constructor argument.
 */
@Service
@AllArgsConstructor
public class RequestSenderHelper {

    /**
     * Shared logger; every caught 4xx is written at error level using the exception's toString.
     */
    private final static  Logger log = LoggerFactory.getLogger(RequestSenderHelper.class);

    /**
     * In the shown code it is used only to supply the request entity, and so the headers, of the
     * GET in sendRequestGetDevicesDiagram.
     */
    private final RequestHelper requestHelper;

    /**
     * Queried through getProxyDesc on every getRestTemplate call, so a changed proxy setting
     * applies to the next request without rebuilding this service.
     */
    private final ProxyMaker proxyMaker;

    /**
     * Source of session tokens for the Proxy variants; getHttpEntity looks sessions up by a
     * "params/login" key plus one device MAC.
     */
    private final RemoteSessionCache remoteSessionCache;

    /**
     * Supplies the prefix that getHttpEntity joins with the login, separated by a slash, to form
     * the session cache key.
     */
    private final Utils utils;

    /**
     * Turns a path-bearing request plus an endpoint suffix into a device URL, and splits a path
     * string into its list of device MACs.
     */
    private final DeviceUrlMaker deviceUrlMaker;

    /**
     * Posts the metadata request to the full URL in host without an Authorization header. A 2xx
     * reply is mapped to MetadataWithTracksDto; a 4xx becomes an entity whose body is the raw
     * error text.
     */
    public ResponseEntity<MetadataWithTracksDto> sendRequestGetMetadata(String host, MetadataRequestDto metadataRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(metadataRequestDto), MetadataWithTracksDto.class);
        } catch (HttpClientErrorException ex) {
            // Only client errors (4xx) are caught here; server errors and connection failures
            // raised by RestTemplate propagate to the caller unchanged.
            log.error(ex.toString());
            // The raw ResponseEntity constructor lets a String body sit behind the declared DTO
            // type, so code that reads getBody() after a non-2xx status must expect text, not the
            // DTO.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a file UUID request to host and maps the reply to a GPS track; it is the direct
     * counterpart of sendRequestGetTracksProxy.
     */
    public ResponseEntity<GpsTrackDto> sendRequestGetTracks(String host, FileUuidRequestDto fileUuidRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(fileUuidRequestDto), GpsTrackDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }
    
    /**
     * The request's path does double duty: bakeUrl combines it with the "tracks" suffix to form
     * the URL, and getHttpEntity splits it into MACs to find the session token.
     */
    public ResponseEntity<GpsTrackDto> sendRequestGetTracksProxy(String login, FileUuidRequestDto fileUuidRequestDto) {
        final String macAddresses = fileUuidRequestDto.getPath();
        // The URL and entity are built before the try, so any exception from bakeUrl or the
        // session lookup reaches the caller rather than the 4xx mapping below.
        final String url = deviceUrlMaker.bakeUrl(fileUuidRequestDto, fileUuidRequestDto.getPath(), "tracks");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(fileUuidRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, GpsTrackDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Takes the same request type as sendRequestGetMetadata; only the target URL and the reply
     * type, DeletedFilesDto, differ.
     */
    public ResponseEntity<DeletedFilesDto> sendRequestGetDeletedMetadata(String host, MetadataRequestDto metadataRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(metadataRequestDto), DeletedFilesDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts an environment-shot export request to host with no Authorization header.
     */
    public ResponseEntity<ClosedEnvShotsDto> sendRequestGetEnvshots(String host, EnvShotExportRequestDto envShotExportRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(envShotExportRequestDto), ClosedEnvShotsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }
    
    /**
     * Unlike the tracks variant, the request comes before the login here; the URL suffix is
     * "envshot".
     */
    public ResponseEntity<ClosedEnvShotsDto> sendRequestGetEnvshotsProxy(EnvShotExportRequestDto envShotExportRequestDto, String login) {
        final String macAddresses = envShotExportRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(envShotExportRequestDto, macAddresses, "envshot");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(envShotExportRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedEnvShotsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a photo request to host and maps the reply to ClosedPhotoDto.
     */
    public ResponseEntity<ClosedPhotoDto> sendRequestGetPhoto(String host, PhotoRequestDto photoRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(photoRequestDto), ClosedPhotoDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Builds the URL with the "file/photo" suffix. Here the URL and entity are built inside the
     * try, but since only HttpClientErrorException is caught, failures from bakeUrl or
     * getHttpEntity still propagate.
     */
    public ResponseEntity<ClosedPhotoDto> sendRequestGetPhotoProxy(String login, PhotoRequestDto photoRequestDto) {
        try {
            final String macAddresses = photoRequestDto.getPath();
            final String url = deviceUrlMaker.bakeUrl(photoRequestDto, macAddresses, "file/photo");
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(photoRequestDto, login, macAddresses);
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedPhotoDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a path request to host and maps the reply to a device tree.
     */
    public ResponseEntity<TreeDto> sendRequestGetDevices(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), TreeDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * The only GET in this class. Its entity comes from requestHelper rather than being built
     * here, and no body DTO is sent.
     */
    public ResponseEntity<ChildDevicesDto> sendRequestGetDevicesDiagram(String host) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.GET, requestHelper.getHttpEntity(), ChildDevicesDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * The token goes through createHeaders and is set as the Authorization value exactly as given,
     * so the caller must include any scheme prefix the server expects.
     */
    public ResponseEntity<ClosedDeviceSettingsDto> sendRequestGetSettings(String token, String host, RemoteRequestDto remoteRequestDto) {
        try {
            HttpEntity<RemoteRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ClosedDeviceSettingsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * The Proxy settings variant accepts a PathRequestDto, while the direct variant takes a
     * RemoteRequestDto; the URL suffix is "settings".
     */
    public ResponseEntity<ClosedDeviceSettingsDto> sendRequestGetSettingsProxy(String login, PathRequestDto remoteRequestDto) {
        try {
            final String macAddresses = remoteRequestDto.getPath();
            final String url = deviceUrlMaker.bakeUrl(remoteRequestDto, macAddresses, "settings");
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(remoteRequestDto, login, macAddresses);
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedDeviceSettingsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts an events query to host without an Authorization header.
     */
    public ResponseEntity<ClosedDeviceEventsDto> sendRequestGetEvents(String host, DeviceEventsRequestDto deviceEventsRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(deviceEventsRequestDto), ClosedDeviceEventsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "events"; the token comes from the session cached for the login and the first MAC
     * in the request's path.
     */
    public ResponseEntity<ClosedDeviceEventsDto> sendRequestGetEventsProxy(DeviceEventsRequestDto deviceEventsRequestDto, String login) {
        final String macAddresses = deviceEventsRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(deviceEventsRequestDto, macAddresses, "events");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(deviceEventsRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedDeviceEventsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a user-list request with the caller's token in the Authorization header.
     */
    public ResponseEntity<ClosedDeviceUsersDto> sendRequestGetUsers(String token, String host, PathRequestDto remoteRequestDto) {
        try {
            HttpEntity<PathRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ClosedDeviceUsersDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Uses the two-argument bakeUrl with no MAC string, and joins the filter into the suffix
     * verbatim. For example, filter "active" gives "users?filter=active", and a null filter gives
     * "users?filter=null" through Java string concatenation. The session lookup still uses the
     * MACs from the request's path.
     */
    public ResponseEntity<ClosedDeviceUsersDto> sendRequestGetUsersProxy(String filter, String login, PathRequestDto remoteRequestDto) {
        try {
            final String macAddresses = remoteRequestDto.getPath();
            final String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users?filter=" + filter);
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(remoteRequestDto, login, macAddresses);
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedDeviceUsersDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a single-user request with the caller's token and maps the reply to
     * ClosedDeviceUserDto.
     */
    public ResponseEntity<ClosedDeviceUserDto> sendRequestGetUser(String token, String host, RemoteRequestDto remoteRequestDto) {
        try {
            HttpEntity<RemoteRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ClosedDeviceUserDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Like the users list, the URL comes from the two-argument bakeUrl with the fixed suffix
     * "users/user", while the token is still chosen by the first MAC in the path.
     */
    public ResponseEntity<ClosedDeviceUserDto> sendRequestGetUserProxy(String login, PathRequestDto remoteRequestDto) {
        try {
            final String macAddresses = remoteRequestDto.getPath();
            final String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users/user");
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(remoteRequestDto, login, macAddresses);
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedDeviceUserDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }


    /**
     * Posts a user creation payload with the caller's token. The reply is read as ErrorMessageDto,
     * so a success reply is expected to fit that shape as well.
     */
    public ResponseEntity<ErrorMessageDto> sendRequestCreateUser(String token, String host, RemoteUserUpdateDto remoteUserUpdateDto) {
        try {
            HttpEntity<RemoteUserUpdateDto> httpEntity = new HttpEntity<>(remoteUserUpdateDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ErrorMessageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Has the same shape as sendRequestCreateUser; the two differ only in the URL the caller
     * passes as host.
     */
    public ResponseEntity<ErrorMessageDto> sendRequestUpdateUser(String token, String host, RemoteUserUpdateDto remoteUserUpdateDto) {
        try {
            HttpEntity<RemoteUserUpdateDto> httpEntity = new HttpEntity<>(remoteUserUpdateDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ErrorMessageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a user deletion request with the caller's token; the reply is read as ErrorMessageDto.
     */
    public ResponseEntity<ErrorMessageDto> sendRequestDeleteUser(String token, String host, RemoteRequestDto remoteRequestDto) {
        try {
            HttpEntity<RemoteRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ErrorMessageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a user unassignment request with the caller's token; the reply is read as
     * ErrorMessageDto.
     */
    public ResponseEntity<ErrorMessageDto> sendRequestUnassignUser(String token, String host, RemoteRequestDto remoteRequestDto) {
        try {
            HttpEntity<RemoteRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ErrorMessageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }


    /**
     * Posts a request for a user's device access list with the caller's token.
     */
    public ResponseEntity<DevicesAccessDto> sendRequestGetUserDevices(String token, String host, RemoteRequestDto remoteRequestDto) {
        try {
            HttpEntity<RemoteRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, DevicesAccessDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Unlike most Proxy variants, this posts to the caller's host as given. Only the Authorization
     * header comes from the session cache, found through the first MAC in the request's path.
     */
    public ResponseEntity<DevicesAccessDto> sendRequestGetUserDevicesProxy(String login, String host, RemoteRequestDto remoteRequestDto) {
        try {
            final String macAddresses = remoteRequestDto.getPath();
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(remoteRequestDto, login, macAddresses);
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, DevicesAccessDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a request for a user's group access list with the caller's token.
     */
    public ResponseEntity<GroupsAccessDto> sendRequestGetUserGroups(String token, String host, RemoteRequestDto remoteRequestDto) {
        try {
            HttpEntity<RemoteRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, GroupsAccessDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }
    
    /**
     * Mirrors sendRequestGetUserDevicesProxy: the URL is the caller's host as given, and only the
     * token is looked up in the session cache.
     */
    public ResponseEntity<GroupsAccessDto> sendRequestGetUserGroupsProxy(String login, String host, RemoteRequestDto remoteRequestDto) {
        try {
            final String macAddresses = remoteRequestDto.getPath();
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(remoteRequestDto, login, macAddresses);
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, GroupsAccessDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }
    

    /**
     * Posts a path request to host and maps the reply to the device slots DTO.
     */
    public ResponseEntity<ClosedV1DeviceSlotsDto> sendRequestGetSlots(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), ClosedV1DeviceSlotsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "slots"; the request argument comes before the login.
     */
    public ResponseEntity<ClosedV1DeviceSlotsDto> sendRequestGetSlotsProxy(PathRequestDto pathRequestDto, String login) {
        final String macAddresses = pathRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(pathRequestDto, macAddresses, "slots");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedV1DeviceSlotsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a path request to host and maps the reply to storage information.
     */
    public ResponseEntity<StorageDto> sendRequestGetStorage(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), StorageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "storage"; the path is read twice, once for bakeUrl and once as the MAC list for
     * the session lookup.
     */
    public ResponseEntity<StorageDto> sendRequestGetStorageProxy(String login, PathRequestDto pathRequestDto) {
        final String macAddresses = pathRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(pathRequestDto, pathRequestDto.getPath(), "storage");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, StorageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a license query with the caller's token and maps the reply to a license-with-MACs DTO.
     */
    public ResponseEntity<LicenseWithMacsDto> sendRequestGetLicense(String token, String host, RemoteRequestDto remoteRequestDto) {
        try {
            HttpEntity<RemoteRequestDto> httpEntity = new HttpEntity<>(remoteRequestDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, LicenseWithMacsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());

        }
    }

    /**
     * Builds the URL with the two-argument bakeUrl and the suffix "license", so no MAC string goes
     * into the URL; the token is still chosen by the path's first MAC.
     */
    public ResponseEntity<LicenseWithMacsDto> sendRequestGetLicenseProxy(String login, PathRequestDto remoteRequestDto) {
        final String macAddresses = remoteRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "license");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(remoteRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, LicenseWithMacsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a license assignment with the caller's token; the reply is read as LicenseInfoDto.
     */
    public ResponseEntity<LicenseInfoDto> sendRequestSetLicense(String token, String host, RemoteSetLicenseDto remoteSetLicenseDto) {
        try {
            HttpEntity<RemoteSetLicenseDto> httpEntity = new HttpEntity<>(remoteSetLicenseDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, LicenseInfoDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a path request to host and maps the reply to the device boxes DTO.
     */
    public ResponseEntity<ClosedV1DeviceBoxesDto> sendRequestGetBoxes(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), ClosedV1DeviceBoxesDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "boxes"; the request argument comes before the login.
     */
    public ResponseEntity<ClosedV1DeviceBoxesDto> sendRequestGetBoxesProxy(PathRequestDto pathRequestDto, String login) {
        final String macAddresses = pathRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(pathRequestDto, macAddresses, "boxes");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedV1DeviceBoxesDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Builds the request entity for the Proxy variants. Every request type passed in here compiles
     * as a PathRequestDto. The session key joins utils.getParams(), a slash and the login, so
     * params "srv" with login "op1" gives "srv/op1", paired with the first MAC in the list. If the
     * cache returns no session, or the session's token is null, Optional.map yields empty and the
     * body is sent without the Authorization or JSON content-type headers.
     */
    private HttpEntity<PathRequestDto> getHttpEntity(PathRequestDto pathRequestDto, String login, final String macAddresses) {
        // The path must name at least one device: an empty MAC list makes get(0) throw
        // IndexOutOfBoundsException. Only the first MAC picks the session, even when the path
        // lists several devices.
        final List<String> devicesMac = deviceUrlMaker.getDevicesMac(macAddresses);
        try {
        return  Optional.ofNullable(remoteSessionCache
               .getUserRemoteSession(
                            utils.getParams() + "/" + login,
                            devicesMac.get(0)
                    )).map(RemoteSession::getToken)
            .map(tokenTechAccount -> new HttpEntity<>(pathRequestDto, createHeaders(tokenTechAccount))
            ).orElse(new HttpEntity<>(pathRequestDto));
        } catch (SocketException | UnknownHostException e) {
            // The checked SocketException and UnknownHostException from the lookup are wrapped
            // unchecked, so callers see a RuntimeException that none of the 4xx handlers catch.
            throw new RuntimeException(e);
        }


    }

    /**
     * Delegates to sendFilteredRequest, which holds the single 4xx mapping shared with the Proxy
     * variant.
     */
    public ResponseEntity<ListMetadataDto> sendRequestGetFilteredMetadata(String host, ClosedMetadataRequestDto closedV1FilteredMetadataRequestDto) {
        return sendFilteredRequest(host, new HttpEntity<>(closedV1FilteredMetadataRequestDto));
    }

    /**
     * URL suffix "metadata/filtered". There is no try block here because sendFilteredRequest maps
     * client errors; failures from bakeUrl or the session lookup propagate.
     */
    public ResponseEntity<ListMetadataDto> sendRequestGetFilteredMetadataProxy(ClosedMetadataRequestDto closedMetadataRequestDto, String login) {
        final String macAddresses = closedMetadataRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(closedMetadataRequestDto, macAddresses, "metadata/filtered");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(closedMetadataRequestDto, login, macAddresses);
        return sendFilteredRequest(url, httpEntity);
    }


    /**
     * Posts a file UUID request to host and maps the reply to a single file's metadata; no Proxy
     * variant exists in this class.
     */
    public ResponseEntity<MetadataDto> sendRequestGetMetadataByUuid(String host, FileUuidRequestDto fileUuidRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(fileUuidRequestDto), MetadataDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a settings update with the caller's token; the reply is read as ErrorMessageDto.
     */
    public ResponseEntity<ErrorMessageDto> sendRequestUpdateSettings(String token, String host, RemoteUpdateSettingsDto remoteUpdateSettingsDto) {
        try {
            HttpEntity<RemoteUpdateSettingsDto> httpEntity = new HttpEntity<>(remoteUpdateSettingsDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, ErrorMessageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }
    
    /**
     * URL suffix "settings/update"; the update payload travels inside the PathRequestDto that is
     * passed in.
     */
    public ResponseEntity<ErrorMessageDto> sendRequestUpdateSettingsProxy(String login,PathRequestDto pathRequestDto) {
        try {
            final String macAddresses = pathRequestDto.getPath();
            final String url = deviceUrlMaker.bakeUrl(pathRequestDto, macAddresses, "settings/update");
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ErrorMessageDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }


    /**
     * Posts a path request to host and maps the reply to system information.
     */
    public ResponseEntity<ClosedSystemInfoDto> sendRequestGetSystemInfo(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), ClosedSystemInfoDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "system/info"; the token comes from the session cached for the login and the
     * first MAC in the path.
     */
    public ResponseEntity<ClosedSystemInfoDto> sendRequestGetSystemInfoProxy(String login, PathRequestDto pathRequestDto) {
        final String macAddresses = pathRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(pathRequestDto, pathRequestDto.getPath(), "system/info");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedSystemInfoDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }


    /**
     * Posts a path request to host and maps the reply to the cameras' state.
     */
    public ResponseEntity<ClosedCamerasStateDto> sendRequestGetCamerasState(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), ClosedCamerasStateDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "cameras/state"; the request argument comes before the login.
     */
    public ResponseEntity<ClosedCamerasStateDto> sendRequestGetCamerasStateProxy(PathRequestDto pathRequestDto, String login) {
        final String macAddresses = pathRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(pathRequestDto, macAddresses, "cameras/state");
        final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ClosedCamerasStateDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a device access assignment with the caller's token. The response type is HttpStatus,
     * so callers judge the result by the status code of the returned entity.
     */
    public ResponseEntity<HttpStatus> sendRequestSetUserDevices(String token, String host, RemoteRequestDeviceAccessDto closedDevicesAccessDto) {
        try {
            HttpEntity<RemoteRequestDeviceAccessDto> httpEntity = new HttpEntity<>(closedDevicesAccessDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, HttpStatus.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a group access assignment with the caller's token; like the device variant, the result
     * is judged by status code.
     */
    public ResponseEntity<HttpStatus> sendRequestSetUserGroups(String token, String host, RemoteGroupAccessDto groupsAccessDto) {
        try {
            HttpEntity<RemoteGroupAccessDto> httpEntity = new HttpEntity<>(groupsAccessDto, createHeaders(token));
            return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, HttpStatus.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a path request to host and maps the reply to version information.
     */
    public ResponseEntity<VersionDto> sendRequestGetVersion(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), VersionDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "version"; the login comes first and the path request second.
     */
    public ResponseEntity<VersionDto> sendRequestGetVersionProxy(String login, PathRequestDto pathRequestDto) {
        try {
            final String macAddresses = pathRequestDto.getPath();
            final String url = deviceUrlMaker.bakeUrl(pathRequestDto, pathRequestDto.getPath(), "version");
            final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
            return getRestTemplate().exchange(url,HttpMethod.POST, httpEntity, VersionDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts a path request to host and maps the reply to the initial settings DTO.
     */
    public ResponseEntity<InitialSettingsDto> sendRequestGetInitialSettings(String host, PathRequestDto pathRequestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(pathRequestDto), InitialSettingsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * URL suffix "initial/settings"; the URL and entity are built before the try, so lookup
     * failures propagate.
     */
    public ResponseEntity<InitialSettingsDto> sendRequestGetInitialSettingsProxy(PathRequestDto pathRequestDto, String login) {
        final String macAddresses = pathRequestDto.getPath();
        final String url = deviceUrlMaker.bakeUrl(pathRequestDto, macAddresses, "initial/settings");
               final HttpEntity<PathRequestDto> httpEntity = getHttpEntity(pathRequestDto, login, macAddresses);
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, InitialSettingsDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Posts credentials to host with no Authorization header, since none is available before
     * authenticating; the reply maps to ClosedAuthResponseDto.
     */
    public ResponseEntity<ClosedAuthResponseDto> sendAuthRequest(String host, RemoteAuthRequestDto requestDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(requestDto), ClosedAuthResponseDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Unlike the other token methods, this has no try block, so a 4xx reply reaches the caller as
     * HttpClientErrorException instead of an error entity. It builds the same JSON and
     * Authorization headers as createHeaders, only inline.
     */
    public ResponseEntity<HttpStatus> sendLogoutRequest(String token, String host, RemoteLogoutRequestDto requestDto) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.AUTHORIZATION, token);

        HttpEntity<RemoteLogoutRequestDto> httpEntity = new HttpEntity<>(requestDto, headers);

        return getRestTemplate().exchange(host, HttpMethod.POST, httpEntity, HttpStatus.class);
    }

    /**
     * Posts an importance change to host without an Authorization header; the result is judged by
     * the status code of the returned entity.
     */
    public ResponseEntity<HttpStatus> sendSetImportanceRemoteRequest(String host, SetImportanceRemoteDto setImportanceRemoteDto) {
        try {
            return getRestTemplate().exchange(host, HttpMethod.POST, new HttpEntity<>(setImportanceRemoteDto), HttpStatus.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Gives each token-carrying request a JSON content type and sets the Authorization header to
     * the token string unchanged.
     */
    private HttpHeaders createHeaders(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.AUTHORIZATION, token);
        return headers;
    }

    /**
     * Returns a raw ResponseEntity, so the error branch can return a String body while the success
     * branch returns ListMetadataDto.
     */
    private ResponseEntity sendFilteredRequest(String url, HttpEntity<PathRequestDto> httpEntity) {
        try {
            return getRestTemplate().exchange(url, HttpMethod.POST, httpEntity, ListMetadataDto.class);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            return new ResponseEntity<>(ex.getResponseBodyAsString(), ex.getStatusCode());
        }
    }

    /**
     * Builds a new RestTemplate on every call with nothing cached, so each request reads the
     * current proxy settings. Without a proxy it returns a default RestTemplate. With a proxy it
     * uses a SimpleClientHttpRequestFactory bound to that proxy and sends Basic proxy credentials
     * on every request.
     */
    public RestTemplate getRestTemplate() {
        final ProxyDesc proxyDesc = getProxyDesc();
        // A null ProxyDesc means ProxyMaker produced no usable Proxy; the request then goes out
        // directly with no Proxy-Authorization header.
        if (proxyDesc == null) return new RestTemplate();
        SimpleClientHttpRequestFactory bean = new SimpleClientHttpRequestFactory();
        Proxy proxy = proxyDesc.toProxy();
        bean.setProxy(proxy);
        // The credentials are "username:password" in UTF-8, Base64-encoded; for example "u" and
        // "p" give "u:p", which becomes "Basic dTpw".
        final String proxyAuth = "Basic "
                + Base64.getEncoder().encodeToString((proxyDesc.getUsername() + ":" + proxyDesc.getPassword()).getBytes(StandardCharsets.UTF_8));

        // The supplier hands back the same configured factory, and the default header is attached
        // to every request this template sends.
        return new RestTemplateBuilder()
                .requestFactory(() -> bean)
                .defaultHeader("Proxy-Authorization", proxyAuth)
                .build();
    }

    /**
     * Returns ProxyMaker's descriptor only when toProxy() gives a non-null Proxy, otherwise null.
     * ProxyMaker must return a non-null descriptor here, or the toProxy() call throws
     * NullPointerException.
     */
    public ProxyDesc getProxyDesc() {
        final ProxyDesc proxyDesc = proxyMaker.getProxyDesc();
        // toProxy() runs here and again in getRestTemplate, so it produces a proxy twice for each
        // request that uses one.
        return proxyDesc.toProxy() == null ? null : proxyDesc;
    }


}
