/*
 * Serves the REST user API: listing, reading, creating, updating and deleting users, and removing
 * a user's camera assignment. Reads go through UserControlService. The private helpers turn User
 * records into DTOs, asking RoleControlService for role names and CameraControlService for
 * assigned cameras. Each write runs its own request validator first. It then calls the service's
 * local create, update or delete method with the caller's login taken from Principal. Known domain
 * exceptions are logged and turned into an HTTP status, usually with an ErrorMessageDto code. A
 * successful write returns 200 with no body. An operator sees only camera users in the list,
 * without creation time or role name but with camera assignment data.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.RoleControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.exceptions.CodeAlreadyExistsException;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.exceptions.IncorrectUsernameException;
import ru.solnovex.spo.exceptions.InvalidSymbolsException;
import ru.solnovex.spo.exceptions.LoginAlreadyExistsException;
import ru.solnovex.spo.exceptions.RoleNotFoundException;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.ShortUserDto;
import ru.solnovex.spo.web.api.v1.dto.UserDto;
import ru.solnovex.spo.web.api.v1.dto.UsersDto;
import ru.solnovex.spo.web.api.v1.dto.requests.SaveUserRequestDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;
import ru.solnovex.spo.web.api.v1.validation.CreateUserRequestDataValidator;
import ru.solnovex.spo.web.api.v1.validation.DeleteUserRequestDataValidator;
import ru.solnovex.spo.web.api.v1.validation.UpdateUserRequestDataValidator;

/**
 * Контроллер для работы с пользователями
 */
@RestController
@RequestMapping("/spo-web/api/v1/users")
@Tag(name = "Операции с пользователями")
public class UserController {

    /**
     * Every catch block writes the exception with its stack trace here before it is turned into a
     * response status.
     */
    private static final Logger log = LoggerFactory.getLogger(UserController.class);

    /**
     * All six collaborators are set once in the constructor and shared by every request, so the
     * controller holds no per-request state of its own.
     */
    private final UserControlService userControlService;
    private final RoleControlService roleControlService;
    private final CameraControlService cameraControlService;
    private final CreateUserRequestDataValidator createUserRequestDataValidator;
    private final UpdateUserRequestDataValidator updateUserRequestDataValidator;
    private final DeleteUserRequestDataValidator deleteUserRequestDataValidator;

    /**
     * Возвращает список пользователей
     *
     * @param filter    строка фильтра
     * @param principal информация о текущем пользователе
     * @return список пользователей
     */
    @GetMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'OPERATOR')")
    @Operation(summary = "Получение списка пользователей")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<UsersDto> getUserList(@RequestParam String filter, Principal principal) {
        // The authenticated login is resolved to the stored active user, because the shape of the
        // list depends on that user's role id.
        final User user = userControlService.findActiveUserByLogin(principal.getName());

        // The filtered DTO list is wrapped in UsersDto and sent with status 200.
        return ResponseEntity.ok(new UsersDto(makeUserList(filter, user)));
    }

    /**
     * Возвращает информацию пользователя по id
     *
     * @param id id пользователя
     * @return информация о пользователе
     */
    @GetMapping("/{id}")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'OPERATOR')")
    @Operation(summary = "Получение пользователя")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<UserDto> getUser(@PathVariable Long id) {
        // No exception is caught in this method, so a failed lookup is not mapped to a status here
        // and propagates to Spring's own handling.
        final User user = userControlService.findById(id);

        // Building the DTO costs two more lookups: the camera assigned to this user and the role
        // by its id.
        return ResponseEntity.ok(makeUserDto(user));
    }

    /**
     * Создаёт пользователя
     *
     * @param request   информация о пользователе, которую нужно создать
     * @param principal информация о текущем пользователе
     * @return информация об ошибках в случае их наличия
     */
    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Создание пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Роль не найдена"),
            @ApiResponse(responseCode = "409", description = "Такой код уже существует/Такой логин уже существует"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
    })
    public ResponseEntity<ErrorMessageDto> createUser(
            @RequestBody SaveUserRequestDto request,
            Principal principal
    ) {
        // Validation comes before the service call, so the service only receives a request the
        // validator accepted. A validation failure is reported through the same exception mapping
        // as a service failure.
        try {
            createUserRequestDataValidator.validate(request);

            // The acting administrator's login is passed to the service together with the request
            // body.
            userControlService.createUserLocally(request, principal.getName());

            // Success is answered with status 200 and an empty body. The ErrorMessageDto type is
            // used only for failures.
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (InvalidSymbolsException ex) {
            log.error(ex.toString(), ex);

            // Each caught exception here maps to 409 with its own error code, except a missing
            // role. Any exception type not listed is not caught by this method.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.INVALID_SYMBOLS_ERROR),
                    HttpStatus.CONFLICT);
        } catch (IncorrectUsernameException ex) {
            log.error(ex.toString(), ex);

            // An IncorrectUsernameException is reported with the EMPTY_USERNAME_ERROR code.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_USERNAME_ERROR),
                    HttpStatus.CONFLICT);
        } catch (RoleNotFoundException ex) {
            log.error(ex.toString(), ex);

            // A missing role is the only case in createUser that is answered with 404 rather than
            // 409.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.ROLE_NOT_FOUND),
                    HttpStatus.NOT_FOUND);
        } catch (LoginAlreadyExistsException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOGIN_EXIST),
                    HttpStatus.CONFLICT);
        } catch (CodeAlreadyExistsException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.CODE_EXIST),
                    HttpStatus.CONFLICT);
        } catch (EmptyDataException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_DATA_ERROR),
                    HttpStatus.CONFLICT);
        }
    }

    /**
     * Изменяет информацию о пользователе
     *
     * @param id        id пользователя
     * @param request   информация о пользователе
     * @param principal информация о текущем пользователе
     * @return информация об ошибках в случае их наличия
     */
    @PatchMapping("/{id}")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Изменение пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Роль не найдена"),
            @ApiResponse(responseCode = "409", description = "Такой код уже существует/Такой логин уже существует"),
            @ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
    })
    public ResponseEntity<ErrorMessageDto> updateUser(
            @PathVariable Long id,
            @RequestBody SaveUserRequestDto request,
            Principal principal
    ) {
        try {
            // The update validator takes the path id and the request body together as one Pair.
            updateUserRequestDataValidator.validate(Pair.of(id, request));

            // The path id, the body and the caller's login all go to the service. Like createUser,
            // success returns 200 with an empty body.
            userControlService.updateUserLocally(id, request, principal.getName());

            return new ResponseEntity<>(HttpStatus.OK);
        } catch (InvalidSymbolsException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.INVALID_SYMBOLS_ERROR),
                    HttpStatus.CONFLICT);
        } catch (IncorrectUsernameException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_USERNAME_ERROR),
                    HttpStatus.CONFLICT);
        } catch (RoleNotFoundException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.ROLE_NOT_FOUND),
                    HttpStatus.NOT_FOUND);
        } catch (LoginAlreadyExistsException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOGIN_EXIST),
                    HttpStatus.CONFLICT);
        } catch (CodeAlreadyExistsException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.CODE_EXIST),
                    HttpStatus.CONFLICT);
        } catch (EmptyDataException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_DATA_ERROR),
                    HttpStatus.CONFLICT);
        } catch (UserNotFoundException ex) {
            log.error(ex.toString(), ex);

            // In updateUser a missing user is answered with 409 and the USER_NOT_FOUND code. In
            // deleteUser the same exception gives 404 with no body.
            return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.USER_NOT_FOUND),
                    HttpStatus.CONFLICT);
        }
    }

    /**
     * Удаляет пользователя
     *
     * @param id        id пользователя
     * @param principal информация о текущем пользователе
     * @return статус операции
     */
    @DeleteMapping("/{id}")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Удаление пользователя")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден")
    })
    public ResponseEntity<HttpStatus> deleteUser(@PathVariable Long id, Principal principal) {
        try {
            // The validator checks the id before deletion. A UserNotFoundException thrown by
            // either the validator or the service ends in the 404 branch below.
            deleteUserRequestDataValidator.validate(id);

            // The caller's login is passed along with the id of the user to delete.
            userControlService.deleteUserLocally(id, principal.getName());

            return new ResponseEntity<>(HttpStatus.OK);
        } catch (UserNotFoundException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Отменяет назначение камеры пользователю
     *
     * @param id id пользователя
     * @return статус операции
     */
    @DeleteMapping("/{id}/cameras")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Отмена назначения камеры пользователю")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Пользователь не найден")
    })
    public ResponseEntity<HttpStatus> unassignCamera(@PathVariable Long id) {
        try {
            // The path id is the user's id, not a camera id. Success gives 200 with no body, a
            // NullPointerException from the service gives 400, and a missing user gives 404.
            cameraControlService.unassignCamera(id);

            return new ResponseEntity<>(HttpStatus.OK);
        } catch (NullPointerException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        } catch (UserNotFoundException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Создаёт список пользователей
     *
     * @param filter      строка фильтра
     * @param currentUser информация о текущем пользователе
     * @return список пользователей
     */
    private List<ShortUserDto> makeUserList(String filter, User currentUser) {
        // The service applies the text filter first; the role restriction below only narrows that
        // result further.
        List<User> users = userControlService.findByFilter(filter);

        // Only an exact match with the OPERATOR role id counts. For example, if the filter matches
        // three users and one of them has the camera-user role, an operator gets a one-element
        // list while an administrator gets all three.
        final boolean isOperator = currentUser.getRoleId().equals(Roles.OPERATOR.getId());

        if (isOperator) {
            users = users.stream().filter(user -> user.getRoleId().equals(Roles.CAMERA_USER.getId()))
                    .collect(Collectors.toList());
        }

        // Every remaining user is mapped with the same isOperator flag, so the fields each entry
        // carries depend on the caller's role, not on the listed user's role.
        return users.stream()
                .map(user -> getShortUserDto(user, isOperator))
                .collect(Collectors.toList());
    }

    /**
     * Создаёт DTO пользователя
     *
     * @param user пользователь
     * @return DTO пользователя
     */
    private UserDto makeUserDto(User user) {

        // A null camera means nothing is assigned to this user, and assignedCamera is then sent as
        // null.
        final Camera camera = cameraControlService.findAssignedCameraByUserId(user.getId());

        // The creation time is sent as the number from getTime(). The role name needs a separate
        // lookup by role id. assignedCamera comes from the camera service, while cameraId is read
        // from the user record itself.
        return new UserDto()
                .setId(user.getId())
                .setCode(user.getCode())
                .setCreatedAt(user.getCreatedTime().getTime())
                .setDisabled(user.isDisabled())
                .setFirstName(user.getFirstName())
                .setLastName(user.getLastName())
                .setPatronymic(user.getPatronymic())
                .setLogin(user.getLogin())
                .setDepartment(user.getDepartment())
                .setRoleName(roleControlService.findById(user.getRoleId()).getName())
                .setAvatar(user.getPhoto())
                .setAssignedCamera(camera != null ? camera.getId() : null)
                .setCameraId(user.getCameraId())
                .setDeletable(user.isDeletable());
    }

    /**
     * Создаёт краткое DTO пользователя
     *
     * @param user       пользователь
     * @param isOperator является ли текущий пользователь оператором
     * @return краткое DTO пользователя
     */
    private ShortUserDto getShortUserDto(User user, boolean isOperator) {
        // The camera stays null for non-operator callers. That skips the per-user camera lookup
        // and leaves both camera fields in the DTO null.
        Camera camera = null;

        if (isOperator) {
            camera = cameraControlService.findAssignedCameraByUserId(user.getId());
        }

        // For an operator, the creation time and role name are null and the role lookup is
        // skipped. For other callers, the assignment fields are null. The photo always goes
        // through the service's compressImage for each listed user.
        return new ShortUserDto(
                user.getId(),
                user.getFirstName(),
                user.getLastName(),
                user.getPatronymic(),
                isOperator ? null : user.getCreatedTime().getTime(),
                isOperator ? null : roleControlService.findById(user.getRoleId()).getName(),
                userControlService.compressImage(user),
                camera != null ? camera.getAssignTime().getTime() : null,
                camera != null ? camera.getId() : null
        );
    }

    /**
     * Spring supplies every collaborator through this single constructor.
     */
    public UserController(
            final UserControlService userControlService,
            final RoleControlService roleControlService,
            final CameraControlService cameraControlService,
            final CreateUserRequestDataValidator createUserRequestDataValidator,
            final UpdateUserRequestDataValidator updateUserRequestDataValidator,
            final DeleteUserRequestDataValidator deleteUserRequestDataValidator
    ) {
        this.userControlService = userControlService;
        this.roleControlService = roleControlService;
        this.cameraControlService = cameraControlService;
        this.createUserRequestDataValidator = createUserRequestDataValidator;
        this.updateUserRequestDataValidator = updateUserRequestDataValidator;
        this.deleteUserRequestDataValidator = deleteUserRequestDataValidator;
    }
}
