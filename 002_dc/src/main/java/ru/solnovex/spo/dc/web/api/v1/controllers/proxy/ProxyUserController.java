/*
 * Spring REST controller that relays user-management calls from the web API to remote connected
 * devices. Each handler follows the same chain: it turns the request's path into a list of device
 * strings with deviceUrlMaker, asks proxyUserHelper for a Pair of RemoteSession and outbound
 * payload, and hands the payload to requestSenderHelper. The two read handlers call the sender
 * without a URL and rewrite any non-2xx reply into a PROXY_ERROR body. The others bake a device
 * URL from a fixed relative path and pass the session token, returning the sender's response
 * directly. DeviceConnectionException becomes HTTP 405 carrying the exception message, and any
 * other exception becomes an empty 500.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers.proxy;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceUserDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceUsersDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDevicesAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedGroupsAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedUpdateDeviceUserDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteGroupAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDeviceAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUserUpdateDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.RequestErrorException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.DevicesAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupsAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteConnectRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.ProxyUserHelper;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

/**
 * Every endpoint is a POST under /spo-dc/web/api/v1/proxy/users and takes its parameters in the
 * JSON body. Read endpoints allow ADMINISTRATOR or SENIOR_ANALYST, while create, update, delete,
 * the two set endpoints and camera unassignment require ADMINISTRATOR. The controller holds no
 * per-request state, only the three final collaborators passed to the constructor.
 */
@RestController
@Tag(name = "Операции с пользователями подключенных устройств")
@RequestMapping("/spo-dc/web/api/v1/proxy/users")
public class ProxyUserController {

  /**
   * Used only in the catch-all branches before answering 500.
   */
  private static final Logger log = LoggerFactory.getLogger(ProxyUserController.class);
  /**
   * Supplies the device string list for a request path through getDevicesMac, and builds the
   * target URL for a dto plus a relative path through bakeUrl.
   */
  private final DeviceUrlMaker deviceUrlMaker;
  /**
   * Builds the (session, payload) pairs. The chosen factory method depends on the request type:
   * createRemoteParams, createRemoteUpdateParams, or the device and group access variants.
   */
  private final ProxyUserHelper proxyUserHelper;
  /**
   * Sends the outbound request. Each endpoint calls its own send method, and that call's
   * ResponseEntity is the source of the result.
   */
  private final RequestSenderHelper requestSenderHelper;

  /**
   * Lists a device's users, narrowed by the required filter query parameter. Unlike the write
   * endpoints, it sends only the payload (the Right of the pair) and the caller's name, with no
   * token or baked URL.
   */
  @PostMapping
  @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
  @Operation(summary = "Получение списка пользователей устройства")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие"),
          @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
          @ApiResponse(responseCode = "500", description = "Ошибка операции")})
  public ResponseEntity<ClosedDeviceUsersDto> getDeviceUsers(
          @RequestBody RemoteConnectRequestDto connectRequestDto, @RequestParam String filter,
          Principal principal) {
    try {
      // Must run before createRemoteParams, which takes this list as an argument.
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
      // Only the Right side, the RemoteRequestDto, is used below, and the session on the Left is
      // ignored by this endpoint.
      Pair<RemoteSession, RemoteRequestDto> remoteParams = proxyUserHelper.createRemoteParams(connectRequestDto, principal.getName(),
              devicesMac);

      ResponseEntity<ClosedDeviceUsersDto> resp = requestSenderHelper.sendRequestGetUsersProxy(filter, principal.getName(),
              remoteParams.getRight());
      // A 2xx reply is passed on with its body and status. Any other status is kept but its body
      // is replaced. For example, a remote 404 reaches the client as 404 with a PROXY_ERROR
      // message.
      if (resp.getStatusCode().is2xxSuccessful()) {
        ClosedDeviceUsersDto body = resp.getBody();
        return new ResponseEntity<>(body, resp.getStatusCode());
      } else {
        // A raw ResponseEntity is used because an ErrorMessageDto body does not fit the declared
        // ClosedDeviceUsersDto type.
        return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR),
                resp.getStatusCode());
      }
    } catch (DeviceConnectionException | RequestErrorException ex) {
      // Both device connection failures and request errors map to 405 with the exception message
      // as the body.
      return new ResponseEntity(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      // The full stack trace is logged, unlike the write endpoints, which log only the exception
      // text.
      log.error(ex.toString(), ex);
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Fetches one device user by the id in the body. It follows the same flow and error mapping as
   * getDeviceUsers, but without a filter.
   */
  @PostMapping("/user")
  @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
  @Operation(summary = "Получение пользователя устройства")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие"),
          @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
          @ApiResponse(responseCode = "500", description = "Ошибка операции")})
  public ResponseEntity<ClosedDeviceUserDto> getDeviceUser(
          @RequestBody RemoteConnectRequestDto connectRequestDto, Principal principal) {
    try {
      // Only null is rejected here, so -1 is forwarded. The RequestErrorException is caught below
      // and returned as 405 with this message.
      if (connectRequestDto.getId() == null) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
      Pair<RemoteSession, RemoteRequestDto> remoteParams = proxyUserHelper.createRemoteParams(connectRequestDto, principal.getName(),
              devicesMac);

      // Like the list call, it receives the caller's name and the payload but not the session
      // token.
      ResponseEntity<ClosedDeviceUserDto> resp = requestSenderHelper.sendRequestGetUserProxy(principal.getName(),
              remoteParams.getRight());
      if (resp.getStatusCode().is2xxSuccessful()) {
        ClosedDeviceUserDto body = resp.getBody();
        return new ResponseEntity<>(body, resp.getStatusCode());
      } else {
        return new ResponseEntity(new ErrorMessageDto(ErrorCodes.PROXY_ERROR),
                resp.getStatusCode());
      }
    } catch (DeviceConnectionException | RequestErrorException ex) {
      return new ResponseEntity(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString(), ex);
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Creates a user on the remote device. It has no id check, and the payload comes from
   * createRemoteUpdateParams rather than createRemoteParams.
   */
  @PostMapping("/user/create")
  @PreAuthorize("hasRole('ADMINISTRATOR')")
  @Operation(summary = "Создание пользователя на удаленном устройстве")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие"),
          @ApiResponse(responseCode = "404", description = "Роль не найдена"),
          @ApiResponse(responseCode = "409", description = "Такой код уже существует/Такой логин уже существует"),
          @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
  public ResponseEntity<ErrorMessageDto> createUser(
          @RequestBody ClosedUpdateDeviceUserDto closedUpdateDeviceUserDto, Principal principal) {
    try {
      List<String> devicesMac =
              deviceUrlMaker.getDevicesMac(closedUpdateDeviceUserDto.getPath());
      // The relative path "users/user/create" is combined with the dto by bakeUrl to form the
      // device endpoint URL.
      String url = deviceUrlMaker.bakeUrl(closedUpdateDeviceUserDto,
              "users/user/create");
      Pair<RemoteSession, RemoteUserUpdateDto> remoteParams = proxyUserHelper.createRemoteUpdateParams(
              closedUpdateDeviceUserDto, principal.getName(), devicesMac);

      // The session token from the Left side authorizes the remote call, and the sender's
      // ResponseEntity is returned without any status check here.
      return requestSenderHelper.sendRequestCreateUser(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      // Only the exception's text is logged, with no stack trace, before replying 500 with an
      // empty body.
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Updates an existing user on the remote device. It uses the same payload builder as createUser,
   * but targets the "users/user/update" path and requires an id.
   */
  @PostMapping("/user/update")
  @PreAuthorize("hasRole('ADMINISTRATOR')")
  @Operation(summary = "Изменение пользователя на удаленном устройстве")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие"),
          @ApiResponse(responseCode = "404", description = "Роль не найдена"),
          @ApiResponse(responseCode = "409", description = "Такой код уже существует/Такой логин уже существует"),
          @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
  public ResponseEntity<ErrorMessageDto> updateUser(
          @RequestBody ClosedUpdateDeviceUserDto closedUpdateDeviceUserDto, Principal principal) {
    try {
      Long id = closedUpdateDeviceUserDto.getId();
      // An id of -1 counts as unset, exactly like null, and the request stops before any device
      // lookup or remote call.
      if (id == null || id == -1) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac =
              deviceUrlMaker.getDevicesMac(closedUpdateDeviceUserDto.getPath());
      String url = deviceUrlMaker.bakeUrl(closedUpdateDeviceUserDto,
              "users/user/update");
      // createRemoteUpdateParams takes the full ClosedUpdateDeviceUserDto, so the user fields in
      // the body travel in the RemoteUserUpdateDto payload.
      Pair<RemoteSession, RemoteUserUpdateDto> remoteParams = proxyUserHelper.createRemoteUpdateParams(
              closedUpdateDeviceUserDto, principal.getName(), devicesMac);

      return requestSenderHelper.sendRequestUpdateUser(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Deletes a user on the remote device. It takes the plain RemoteConnectRequestDto, where only
   * the id and path matter here.
   */
  @PostMapping("/user/delete")
  @PreAuthorize("hasRole('ADMINISTRATOR')")
  @Operation(summary = "Удаление пользователя на удаленном устройстве")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие"),
          @ApiResponse(responseCode = "404", description = "Роль не найдена"),
          @ApiResponse(responseCode = "409", description = "Такой код уже существует/Такой логин уже существует"),
          @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")})
  public ResponseEntity<ErrorMessageDto> deleteUser(
          @RequestBody RemoteConnectRequestDto connectRequestDto, Principal principal) {
    try {
      Long id = connectRequestDto.getId();
      // The null or -1 guard runs before getDevicesMac, so an unset id never triggers a device
      // lookup.
      if (id == null || id == -1) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
      // The URL is baked before the session pair is built, but neither step depends on the other.
      String url = deviceUrlMaker.bakeUrl(connectRequestDto, "users/user/delete");

      Pair<RemoteSession, RemoteRequestDto> remoteParams = proxyUserHelper.createRemoteParams(
              connectRequestDto, principal.getName(), devicesMac);

      // The session token and the baked URL are sent together with the RemoteRequestDto, and the
      // remote response is returned as is.
      return requestSenderHelper.sendRequestDeleteUser(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Reads which devices the given user can access. The DevicesAccessDto comes straight from the
   * sender's response.
   */
  @PostMapping("/user/devices")
  @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
  @Operation(summary = "Получение информации об устройствах пользователя")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие")})
  public ResponseEntity<DevicesAccessDto> getUserDevices(
          @RequestBody RemoteConnectRequestDto connectRequestDto, Principal principal) {
    try {
      Long id = connectRequestDto.getId();
      if (id == null || id == -1) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
      String url = deviceUrlMaker.bakeUrl(connectRequestDto, "users/user/devices");
      Pair<RemoteSession, RemoteRequestDto> remoteParams = proxyUserHelper.createRemoteParams(
              connectRequestDto, principal.getName(), devicesMac);

      // The sender's ResponseEntity is already typed as DevicesAccessDto, so no conversion happens
      // here.
      return requestSenderHelper.sendRequestGetUserDevices(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      // A raw ResponseEntity lets an ErrorMessageDto body pass through the DevicesAccessDto
      // signature.
      return new ResponseEntity(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Reads the user's group access. It mirrors getUserDevices, but with the "users/user/groups"
   * path and a GroupsAccessDto result.
   */
  @PostMapping("/user/groups")
  @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
  @Operation(summary = "Получение информации о группах пользователя")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие")})
  public ResponseEntity<GroupsAccessDto> getUserGroups(
          @RequestBody RemoteConnectRequestDto connectRequestDto, Principal principal) {
    try {
      Long id = connectRequestDto.getId();
      if (id == null || id == -1) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
      String url = deviceUrlMaker.bakeUrl(connectRequestDto, "users/user/groups");
      Pair<RemoteSession, RemoteRequestDto> remoteParams = proxyUserHelper.createRemoteParams(
              connectRequestDto, principal.getName(), devicesMac);

      return requestSenderHelper.sendRequestGetUserGroups(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      return new ResponseEntity(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Replaces the user's device access on the remote device. The declared body type is HttpStatus,
   * so success carries a status rather than data.
   */
  @PostMapping("/user/devices/set")
  @PreAuthorize("hasRole('ADMINISTRATOR')")
  @Operation(summary = "Изменение доступа пользователя к устройствам")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие")})
  public ResponseEntity<HttpStatus> setUserDevices(
          @RequestBody ClosedDevicesAccessDto devicesAccessDto, Principal principal) {
    try {
      Long id = devicesAccessDto.getId();
      if (id == null || id == -1) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(devicesAccessDto.getPath());
      String url = deviceUrlMaker.bakeUrl(devicesAccessDto, "users/user/devices/set");
      // A dedicated builder turns the ClosedDevicesAccessDto into a RemoteRequestDeviceAccessDto
      // paired with the session.
      Pair<RemoteSession, RemoteRequestDeviceAccessDto> remoteParams = proxyUserHelper.createRemoteRequestUserDevices(
              devicesAccessDto, principal.getName(), devicesMac);

      return requestSenderHelper.sendRequestSetUserDevices(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      // Raw type, because the error body is an ErrorMessageDto while the signature declares
      // HttpStatus.
      return new ResponseEntity(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Replaces the user's group access. It mirrors setUserDevices, but with ClosedGroupsAccessDto,
   * createRemoteRequestUserGroups and the "users/user/groups/set" path.
   */
  @PostMapping("/user/groups/set")
  @PreAuthorize("hasRole('ADMINISTRATOR')")
  @Operation(summary = "Изменение доступа пользователя к группам")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие")})
  public ResponseEntity<HttpStatus> setUserGroups(
          @RequestBody ClosedGroupsAccessDto groupsAccessDto, Principal principal) {
    try {
      Long id = groupsAccessDto.getId();
      if (id == null || id == -1) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(groupsAccessDto.getPath());
      String url = deviceUrlMaker.bakeUrl(groupsAccessDto, "users/user/groups/set");
      // The group payload builder receives the same caller name and device list as every other
      // builder.
      Pair<RemoteSession, RemoteGroupAccessDto> remoteParams = proxyUserHelper.createRemoteRequestUserGroups(
              groupsAccessDto, principal.getName(), devicesMac);

      return requestSenderHelper.sendRequestSetUserGroups(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      return new ResponseEntity(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Removes a camera assignment from the user with the given id by calling "users/user/cameras" on
   * the device.
   */
  @PostMapping("/user/cameras")
  @PreAuthorize("hasRole('ADMINISTRATOR')")
  @Operation(summary = "Отмена назначения камеры пользователю")
  @ApiResponses(value = {
          @ApiResponse(responseCode = "200", description = "Успешное действие"),
          @ApiResponse(responseCode = "405", description = "Устройство не найдено")})
  public ResponseEntity<ErrorMessageDto> unassignCamera(
          @RequestBody RemoteConnectRequestDto connectRequestDto, Principal principal) {
    try {
      Long id = connectRequestDto.getId();
      if (id == null || id == -1) {
        throw new RequestErrorException(
                "Не задан идентификатор пользователя для поиска в БД");
      }
      List<String> devicesMac = deviceUrlMaker.getDevicesMac(connectRequestDto.getPath());
      String url = deviceUrlMaker.bakeUrl(connectRequestDto, "users/user/cameras");
      Pair<RemoteSession, RemoteRequestDto> remoteParams = proxyUserHelper.createRemoteParams(connectRequestDto, principal.getName(),
              devicesMac);

      // sendRequestUnassignUser receives the token, the URL and the RemoteRequestDto, and its
      // response is returned directly.
      return requestSenderHelper.sendRequestUnassignUser(remoteParams.getLeft().getToken(), url,
              remoteParams.getRight());
    } catch (DeviceConnectionException ex) {
      return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()),
              HttpStatus.METHOD_NOT_ALLOWED);
    } catch (Exception ex) {
      log.error(ex.toString());
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

    /**
     * Spring injects the three collaborators through this constructor, and they stay fixed for the
     * controller's lifetime.
     */
    public ProxyUserController(final DeviceUrlMaker deviceUrlMaker, final ProxyUserHelper proxyUserHelper, final RequestSenderHelper requestSenderHelper) {
        this.deviceUrlMaker = deviceUrlMaker;
        this.proxyUserHelper = proxyUserHelper;
        this.requestSenderHelper = requestSenderHelper;
    }
}
