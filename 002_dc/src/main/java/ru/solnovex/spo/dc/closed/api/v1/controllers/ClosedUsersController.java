/*
 * Spring REST controller under /spo-dc/closed/api/v1/users that lists, reads, creates, updates and
 * deletes users and changes their device and group access, either here or on a connected device.
 * Every handler follows the same path: the request's path is turned into a list of device MAC
 * strings; an empty list means the work is done locally through the injected helpers, validator
 * and service. A non-empty list means a RemoteSession is opened for the device info, remote login
 * and that list, a target URL is built from the request plus a fixed suffix, and
 * RequestSenderHelper forwards the call, its ResponseEntity being returned unchanged. Exceptions
 * become status codes: a DeviceConnectionException gives 405 with its message, validation failures
 * give 409 or 404 with an error code, and in most handlers anything else is logged and gives an
 * empty 500. The handlers share no state beyond the final collaborators set once in the
 * constructor.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.List;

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
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceUserDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceUsersDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedUpdateDeviceUserDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteGroupAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDeviceAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUserUpdateDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.toolbox.ClosedAuthHelper;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.exceptions.IncorrectUsernameException;
import ru.solnovex.spo.dc.exceptions.InvalidSymbolsException;
import ru.solnovex.spo.dc.exceptions.LoginAlreadyExistsException;
import ru.solnovex.spo.dc.exceptions.RequestErrorException;
import ru.solnovex.spo.dc.exceptions.RoleNotFoundException;
import ru.solnovex.spo.dc.exceptions.UserNotFoundException;
import ru.solnovex.spo.dc.toolbox.DeviceHelper;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.DeviceAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.DevicesAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupsAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.UpdateUserRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.UserDtoHelper;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;
import ru.solnovex.spo.dc.web.api.v1.validation.UserRequestDataValidator;

@RestController
@Tag(name = "Контроллер пользователей подключенных устройств")
@RequestMapping("/spo-dc/closed/api/v1/users")
public class ClosedUsersController {
    /**
     * Shared by all handlers; most catch blocks log the exception with its stack trace, while
     * relayed client errors and a missing user on the device-list call log only the exception
     * text.
     */
    private static final Logger log = LoggerFactory.getLogger(ClosedUsersController.class);

    /**
     * Builds the local answers for the read endpoints (user list, single user, device and group
     * access) when the path names no devices.
     */
    private final UserDtoHelper userDtoHelper;

    /**
     * Supplies the RemoteSession whose token authorises every forwarded request; it needs the MAC
     * list, so it is only called after that list is known to be non-empty.
     */
    private final ClosedAuthHelper authHelper;

    /**
     * Used twice per forwarded request: first to turn the path into the MAC list that picks local
     * or remote handling, then to bake the URL the request is sent to.
     */
    private final DeviceUrlMaker deviceUrlMaker;

    /**
     * Performs the local create, update and delete, receiving the remote user info, device info
     * and the caller's principal name alongside the user data.
     */
    private final UsersControlService usersControlService;

    /**
     * Has one send method per endpoint; whatever ResponseEntity it builds, status included, is
     * what the client receives for a forwarded call.
     */
    private final RequestSenderHelper requestSenderHelper;

    /**
     * Runs before each local create, update or delete so bad input throws before the service
     * changes anything; its exceptions are what the 409 and 404 catch blocks map.
     */
    private final UserRequestDataValidator userRequestDataValidator;

    /**
     * Applies the local device and group access changes from separate lists of granted and revoked
     * ids.
     */
    private final DeviceHelper deviceHelper;

    /**
     * Returns the users matching the filter query parameter, from local data or from the device at
     * the end of the path; the filter value is concatenated into the suffix, so filter=abc
     * forwards to users?filter=abc.
     */
    @PostMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
    @Operation(summary = "Получение списка пользователей устройства")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<ClosedDeviceUsersDto> getDeviceUsers(@RequestBody RemoteRequestDto remoteRequestDto,
                                                               @RequestParam String filter) {
        try {
            // The path decides where the request is served; every later step depends on whether
            // this list is empty.
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());
            // No devices on the path: the request is served locally
            if (devicesMac.isEmpty())
                return new ResponseEntity(userDtoHelper.makeUserList(filter), HttpStatus.OK);

            // The session is opened for the MAC list of the path, so the device info, remote login
            // and path must all refer to the same device chain.
            RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(), remoteRequestDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users?filter=" + filter);
            // The sender's response is passed through as is, so a device reply is not re-wrapped
            // here.
            return requestSenderHelper.sendRequestGetUsers(remoteSession.getToken(), url, remoteRequestDto);
        } catch (DeviceConnectionException ex) {
            // A raw ResponseEntity lets an ErrorMessageDto body go out under a method declared to
            // return ClosedDeviceUsersDto; the client sees 405 with the exception message.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Any other failure, local or remote, is logged with its stack trace and answered with
            // an empty 500.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Returns one user, chosen by the id in the request, built locally or fetched from the device
     * at the end of the path.
     */
    @PostMapping("/user")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
    @Operation(summary = "Получение пользователя устройства")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<ClosedDeviceUserDto> getDeviceUser(@RequestBody RemoteRequestDto remoteRequestDto) {
        try {
            // An empty list sends the id straight to the local DTO builder; otherwise the same id
            // travels inside the forwarded request body.
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());
            if (devicesMac.isEmpty())
                return new ResponseEntity(userDtoHelper.makeUserDto(remoteRequestDto.getId()), HttpStatus.OK);

            RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(), remoteRequestDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users/user");
            return requestSenderHelper.sendRequestGetUser(remoteSession.getToken(), url, remoteRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // The device's own 4xx status and its body, read as a string, are relayed to the
            // caller, so a missing user on the device reaches the client with the device's status.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Creates a user locally or on the device; only ADMINISTRATOR may call it, and the caller's
     * principal name is passed to the local service.
     */
    @PostMapping("/user/create")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Создание пользователя на удаленном устройстве")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "409", description = "Такой логин уже существует/Некорректно введены логин/пароль/роль"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<?> createDeviceUser(@RequestBody RemoteUserUpdateDto remoteUserUpdateDto,
                                              Principal principal) {
        try {
            // The update parameters carry both the path and the user fields, while the outer DTO
            // adds device info, remote login and remote user info.
            ClosedUpdateDeviceUserDto updateParams = remoteUserUpdateDto.getUpdateParams();
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(updateParams.getPath());
            if (devicesMac.isEmpty()) {
                // Wrapping the parameters in UpdateUserRequestDto lets the same validator and
                // service used elsewhere check and apply them.
                UpdateUserRequestDto updateUserRequestDto = new UpdateUserRequestDto(updateParams);
                // The overload without an id is used for creation; it throws one of the exceptions
                // caught below when login, role or other data is rejected, stopping before the
                // service call.
                userRequestDataValidator.validateUpdate(updateUserRequestDto);
                usersControlService.createUserRemote(updateUserRequestDto, remoteUserUpdateDto.getRemoteUserInfo(),
                        remoteUserUpdateDto.getDeviceInfo(), principal.getName());
                // Success on the local path has an empty body with status 200.
                return new ResponseEntity<>(HttpStatus.OK);
            }

            RemoteSession remoteSession = authHelper.getRemoteSession(remoteUserUpdateDto.getDeviceInfo(), remoteUserUpdateDto.getRemoteLogin(), devicesMac);
            // The URL is baked from the update parameters, which hold the path, but the whole
            // outer DTO is what gets forwarded below.
            String url = deviceUrlMaker.bakeUrl(updateParams, "users/user/create");
            return requestSenderHelper.sendRequestCreateUser(remoteSession.getToken(), url, remoteUserUpdateDto);
        } catch (DeviceConnectionException ex) {
            // Kept first so an unreachable device gives 405 rather than falling into the generic
            // handler.
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // A 4xx from the device is relayed with its status and raw body, so the device's own
            // validation errors reach the client unchanged.
            return new ResponseEntity<>(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (InvalidSymbolsException ex) {
            log.error(ex.toString(), ex);
            // Each local validation failure maps to a fixed ErrorCodes value in an
            // ErrorMessageDto; invalid symbols give 409.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.INVALID_SYMBOLS_ERROR), HttpStatus.CONFLICT);
        } catch (IncorrectUsernameException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_USERNAME_ERROR), HttpStatus.CONFLICT);
        } catch (RoleNotFoundException ex) {
            log.error(ex.toString(), ex);
            // An unknown role is the one validation failure here answered with 404 instead of 409.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.ROLE_NOT_FOUND), HttpStatus.NOT_FOUND);
        } catch (LoginAlreadyExistsException ex) {
            log.error(ex.toString(), ex);
            // A login already present gives 409 with the LOGIN_EXIST code.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOGIN_EXIST), HttpStatus.CONFLICT);
        } catch (EmptyDataException ex) {
            log.error(ex.toString(), ex);
            // Missing required data gives 409 with the EMPTY_DATA_ERROR code.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_DATA_ERROR), HttpStatus.CONFLICT);
        } catch (Exception ex) {
            // Anything not matched above, including failures inside the service, is logged and
            // returns an empty 500.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Changes an existing user, identified by the id inside the update parameters, locally or on
     * the device; only ADMINISTRATOR may call it.
     */
    @PostMapping("/user/update")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Изменение пользователя на удаленном устройстве")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "409", description = "Такой логин уже существует/Некорректно введены логин/пароль/роль"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<ErrorMessageDto> updateDeviceUser(@RequestBody RemoteUserUpdateDto remoteUserUpdateDto,
                                                                Principal principal) {
        try {
            ClosedUpdateDeviceUserDto updateParams = remoteUserUpdateDto.getUpdateParams();
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(updateParams.getPath());
            if (devicesMac.isEmpty()) {
                UpdateUserRequestDto updateUserRequestDto = new UpdateUserRequestDto(updateParams);
                // The overload taking the id validates the changes against that existing user,
                // unlike the creation check above.
                userRequestDataValidator.validateUpdate(updateParams.getId(), updateUserRequestDto);
                // The same id is passed to the service so the validated user is the one refreshed.
                usersControlService.refreshParamsRemote(updateParams.getId(), updateUserRequestDto, remoteUserUpdateDto.getRemoteUserInfo(),
                        remoteUserUpdateDto.getDeviceInfo(), principal.getName());
                return new ResponseEntity<>(HttpStatus.OK);
            }

            RemoteSession remoteSession = authHelper.getRemoteSession(remoteUserUpdateDto.getDeviceInfo(), remoteUserUpdateDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(updateParams, "users/user/update");
            // The whole outer DTO is forwarded, so the device receives the remote login and user
            // info as well as the parameters.
            return requestSenderHelper.sendRequestUpdateUser(remoteSession.getToken(), url, remoteUserUpdateDto);
        } catch (DeviceConnectionException ex) {
            // An unreachable device answers 405 with the exception message before any other
            // mapping is tried.
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (InvalidSymbolsException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.INVALID_SYMBOLS_ERROR), HttpStatus.CONFLICT);
        } catch (IncorrectUsernameException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_USERNAME_ERROR), HttpStatus.CONFLICT);
        } catch (RoleNotFoundException ex) {
            log.error(ex.toString(), ex);
            // As in creation, an unknown role answers 404 while the other input errors answer 409.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.ROLE_NOT_FOUND), HttpStatus.NOT_FOUND);
        } catch (LoginAlreadyExistsException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOGIN_EXIST), HttpStatus.CONFLICT);
        } catch (EmptyDataException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_DATA_ERROR), HttpStatus.CONFLICT);
        } catch (UserNotFoundException ex) {
            log.error(ex.toString(), ex);
            // A user missing locally is reported with 409 and the USER_NOT_FOUND code in the body.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.USER_NOT_FOUND), HttpStatus.CONFLICT);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            // Other failures on either path are logged with their stack trace and give an empty
            // 500.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Deletes the user whose id is in the request, locally or on the device; only ADMINISTRATOR
     * may call it.
     */
    @PostMapping("/user/delete")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Удаление пользователя на удаленном устройстве")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<?> deleteDeviceUser(@RequestBody RemoteRequestDto remoteRequestDto,
                                              Principal principal) {
        try {
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());
            if (devicesMac.isEmpty()) {
                Long id = remoteRequestDto.getId();
                // Validation runs before deletion, so an id that does not resolve throws here and
                // nothing is removed.
                userRequestDataValidator.validateDeletion(id);
                // The remote user info, device info and principal name travel with the id to the
                // service.
                usersControlService.deleteUserRemote(id,
                        remoteRequestDto.getRemoteUserInfo(), remoteRequestDto.getDeviceInfo(), principal.getName());
                return new ResponseEntity<>(HttpStatus.OK);
            }

            RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(), remoteRequestDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users/user/delete");
            // Forwarded deletes return whatever status the sender builds from the device reply.
            return requestSenderHelper.sendRequestDeleteUser(remoteSession.getToken(), url, remoteRequestDto);
        } catch (DeviceConnectionException ex) {
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (UserNotFoundException ex) {
            log.error(ex.toString(), ex);
            // A missing local user gives 404 with an empty body.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Removes a camera assignment from a user; it exists only for forwarding, so it has no local
     * branch.
     */
    @PostMapping("/user/cameras")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Отмена назначения камеры пользователю")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден")
    })
    public ResponseEntity<ErrorMessageDto> unassignCamera(@RequestBody RemoteRequestDto remoteRequestDto) {
        try {
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());
            // An empty MAC list means the request reached this node with no device on its path,
            // which this endpoint refuses.
            if (devicesMac.isEmpty()) {
                // The thrown exception is caught below and becomes a 405 whose body carries this
                // message.
                throw new RequestErrorException("Ошибка API: запрос отправлен на ЦОД");
            }

            RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(), remoteRequestDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users/user/cameras");
            // The sender's response is returned as the result for the device-side unassignment.
            return requestSenderHelper.sendRequestUnassignUser(remoteSession.getToken(), url, remoteRequestDto);
        } catch (HttpClientErrorException ex) {
            log.error(ex.toString());
            // A device 4xx is relayed with its status and raw body string.
            return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
        } catch (DeviceConnectionException | RequestErrorException ex) {
            // The multi-catch gives an unreachable device and the refused local call the same 405
            // with the exception message.
            return new ResponseEntity<>(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        }
    }

    /**
     * Returns the access a user has to devices, built locally from the id or fetched from the
     * device on the path.
     */
    @PostMapping("/user/devices")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
    @Operation(summary = "Получение информации об устройствах пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<DevicesAccessDto> getUserDevices(@RequestBody RemoteRequestDto remoteRequestDto) {
        try {
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());
            if (devicesMac.isEmpty())
                return ResponseEntity.ok(userDtoHelper.getDevicesAccessDto(remoteRequestDto.getId()));

            RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(), remoteRequestDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users/user/devices");
            // The forwarded reply already holds the device's view of the user's device access.
            return requestSenderHelper.sendRequestGetUserDevices(remoteSession.getToken(), url, remoteRequestDto);
        } catch (DeviceConnectionException ex) {
            // An unreachable device answers 405 with the exception message.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (UserNotFoundException ex) {
            log.error(ex.toString());
            // A missing local user is logged without a stack trace and answers an empty 404.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (Exception ex) {
            // Any other exception is logged with its stack trace and answers an empty 500.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Returns the groups a user can reach, built locally from the id or fetched from the device on
     * the path.
     */
    @PostMapping("/user/groups")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST')")
    @Operation(summary = "Получение информации о группах пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<GroupsAccessDto> getUserGroups(@RequestBody RemoteRequestDto remoteRequestDto) {
        try {
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());
            if (devicesMac.isEmpty())
                return ResponseEntity.ok(userDtoHelper.getGroupsAccessDto(remoteRequestDto.getId()));

            RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(), remoteRequestDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "users/user/groups");
            // The forwarded reply is passed through unchanged.
            return requestSenderHelper.sendRequestGetUserGroups(remoteSession.getToken(), url, remoteRequestDto);
        } catch (DeviceConnectionException ex) {
            // An unreachable device answers 405 with the exception message.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            // Any other failure is logged and answers an empty 500.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Sets which devices a user may reach, from a list of device entries each flagged with access
     * true or false.
     */
    @PostMapping("/user/devices/set")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Изменение доступа пользователя к устройствам")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<HttpStatus> setUserDevices(@RequestBody RemoteRequestDeviceAccessDto accessDto) {
        try {
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(accessDto.getPath());
            if (devicesMac.isEmpty()) {
                // The entries are split into two id lists: flagged true become grants, false
                // become revokes; for [{1,true},{2,false},{3,true}] the helper gets [1,3] and [2].
                // A null device list throws here and ends in the 500 handler.
                deviceHelper.changeDeviceAccess(accessDto.getId(),
                        accessDto.getDevices().stream().filter(DeviceAccessDto::isAccess).map(DeviceAccessDto::getId).toList(),
                        accessDto.getDevices().stream().filter(d -> !d.isAccess()).map(DeviceAccessDto::getId).toList());
                // Local success returns 200 with no body.
                return new ResponseEntity<>(HttpStatus.OK);
            }

            RemoteSession remoteSession = authHelper.getRemoteSession(accessDto.getDeviceInfo(), accessDto.getRemoteLogin(), devicesMac);
            // The access DTO supplies the path for the URL and is forwarded whole, flags included,
            // so the device performs its own split.
            String url = deviceUrlMaker.bakeUrl(accessDto, "users/user/devices/set");
            return requestSenderHelper.sendRequestSetUserDevices(remoteSession.getToken(), url, accessDto);
        } catch (DeviceConnectionException ex) {
            // A raw ResponseEntity carries the ErrorMessageDto body despite the declared
            // HttpStatus body type.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            // Other failures are logged and give an empty 500.
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Sets which groups a user may reach, mirroring the device-access endpoint above with group
     * entries.
     */
    @PostMapping("/user/groups/set")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Изменение доступа пользователя к группам")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции")
    })
    public ResponseEntity<HttpStatus> setUserGroups(@RequestBody RemoteGroupAccessDto accessDto) {
        try {
            List<String> devicesMac = deviceUrlMaker.getDevicesMac(accessDto.getPath());
            if (devicesMac.isEmpty()) {
                // Groups flagged true are granted and false revoked; for [{5,false},{7,true}] the
                // helper receives [7] and [5].
                deviceHelper.changeGroupAccess(accessDto.getId(),
                        accessDto.getGroups().stream().filter(GroupAccessDto::isAccess).map(GroupAccessDto::getId).toList(),
                        accessDto.getGroups().stream().filter(g -> !g.isAccess()).map(GroupAccessDto::getId).toList());
                // Local success returns 200 with no body.
                return new ResponseEntity<>(HttpStatus.OK);
            }

            RemoteSession remoteSession = authHelper.getRemoteSession(accessDto.getDeviceInfo(), accessDto.getRemoteLogin(), devicesMac);
            String url = deviceUrlMaker.bakeUrl(accessDto, "users/user/groups/set");
            // The whole access DTO is forwarded so the device applies the same grant and revoke
            // split.
            return requestSenderHelper.sendRequestSetUserGroups(remoteSession.getToken(), url, accessDto);
        } catch (DeviceConnectionException ex) {
            // An unreachable device answers 405 with the exception message in an ErrorMessageDto.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            // Any other failure is logged with its stack trace and answers an empty 500.
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * All seven collaborators arrive through this single constructor, which Spring uses for
     * injection; they are stored in final fields and never replaced.
     */
    public ClosedUsersController(final UserDtoHelper userDtoHelper, final ClosedAuthHelper authHelper,
                                 final DeviceUrlMaker deviceUrlMaker, final UsersControlService usersControlService,
                                 final RequestSenderHelper requestSenderHelper,
                                 final UserRequestDataValidator userRequestDataValidator,
                                 final DeviceHelper deviceHelper) {
        this.userDtoHelper = userDtoHelper;
        this.deviceHelper = deviceHelper;
        this.authHelper = authHelper;
        this.deviceUrlMaker = deviceUrlMaker;
        this.usersControlService = usersControlService;
        this.requestSenderHelper = requestSenderHelper;
        this.userRequestDataValidator = userRequestDataValidator;
    }
}
