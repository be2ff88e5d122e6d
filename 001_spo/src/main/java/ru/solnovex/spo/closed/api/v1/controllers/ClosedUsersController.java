/*
 * Exposes user operations to a remote data-center client as POST endpoints under one base path:
 * listing users by a filter, reading one user, creating, updating and deleting users on a remote
 * device, and unassigning a camera. The read endpoints turn User entities into DTOs and add each
 * user's role name and assigned camera through the role and camera services. The write endpoints
 * run the matching validator first. Only after it passes do they call the user service with the
 * remote user info, the device info and the caller's principal name. Exceptions from these steps
 * are mapped to HTTP statuses, with an error-code body on the create and update paths.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceShortUserDto;
import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceUserDto;
import ru.solnovex.spo.closed.api.v1.dto.RemoteRequestDto;
import ru.solnovex.spo.closed.api.v1.dto.RemoteUserUpdateDto;
import ru.solnovex.spo.closed.api.v1.dto.UsersDto;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.RoleControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.CodeAlreadyExistsException;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.exceptions.IncorrectUsernameException;
import ru.solnovex.spo.exceptions.InvalidSymbolsException;
import ru.solnovex.spo.exceptions.LoginAlreadyExistsException;
import ru.solnovex.spo.exceptions.RoleNotFoundException;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.requests.SaveUserRequestDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;
import ru.solnovex.spo.web.api.v1.validation.CreateUserRequestDataValidator;
import ru.solnovex.spo.web.api.v1.validation.DeleteUserRequestDataValidator;
import ru.solnovex.spo.web.api.v1.validation.UpdateUserRequestDataValidator;

/**
 * Методы контроллера пользователей для ЦОД
 */
@RestController
@Tag(name = "Контроллер пользователей для ЦОД")
@RequestMapping("/spo/closed/api/v1/users")
public class ClosedUsersController {
	/**
	 * Used by the catch blocks to record the exception with its stack trace before the error
	 * status is returned.
	 */
	private static final Logger log = LoggerFactory.getLogger(ClosedUsersController.class);

	/**
	 * The user service both reads users and performs the remote create, update and delete; it also
	 * compresses photos for the short list view.
	 */
	private final UserControlService userControlService;
	private final RoleControlService roleControlService;
	private final CameraControlService cameraControlService;
	/**
	 * There is one validator per write operation, and each is called before the matching service
	 * call, so input it rejects never reaches the service.
	 */
	private final CreateUserRequestDataValidator createUserRequestDataValidator;
	private final UpdateUserRequestDataValidator updateUserRequestDataValidator;
	private final DeleteUserRequestDataValidator deleteUserRequestDataValidator;

	/**
	 * Получить список пользователей
	 *
	 * @param filter фильтр
	 * @return список пользователей
	 */
	@PostMapping
	@Operation(summary = "Получение списка пользователей")
	@ApiResponse(responseCode = "200", description = "Успешное действие")
	public ResponseEntity<UsersDto> getUserList(@RequestParam String filter) {
		// The filter is a required query parameter even though the mapping is POST. The list is
		// built by makeUserList and returned with 200; exceptions are not caught here and
		// propagate out of the handler.
		return ResponseEntity.ok(makeUserList(filter));
	}

	/**
	 * Получить пользователя
	 *
	 * @param remoteRequestDto информация об удаленном устройстве и id пользователя
	 * @return данные пользователя
	 */
	@PostMapping("/user")
	@Operation(summary = "Получение пользователя")
	@ApiResponse(responseCode = "200", description = "Успешное действие")
	public ResponseEntity<ClosedV1DeviceUserDto> getUser(@RequestBody RemoteRequestDto remoteRequestDto) {
		// Looks the user up by the id in the request body and maps it with makeUserDto; any
		// exception from the lookup or the mapping propagates out of the handler.
		return ResponseEntity.ok(makeUserDto(userControlService.findById(remoteRequestDto.getId())));
	}

	/**
	 * Удаление пользователя
	 *
	 * @param remoteRequestDto информация об удаленном устройстве и id пользователя
	 * @return статус операции
	 */
	@PostMapping("/user/delete")
	@Operation(summary = "Удаление пользователя на удаленном устройстве")
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "404", description = "Пользователь не найден"),
			@ApiResponse(responseCode = "500", description = "Ошибка операции")
	})
	public ResponseEntity<HttpStatus> deleteDeviceUser(@RequestBody RemoteRequestDto remoteRequestDto, final Principal
			principal) {
		try {
			// The id is read once and passed to both the validator and the service, and the delete
			// runs only after validation returns normally.
			Long id = remoteRequestDto.getId();
			deleteUserRequestDataValidator.validate(id);
			userControlService.deleteUserRemote(id, remoteRequestDto.getRemoteUserInfo(), remoteRequestDto
					.getDeviceInfo(), principal.getName());
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (UserNotFoundException ex) {
			// UserNotFoundException must be caught before the generic Exception clause, since Java
			// requires the narrower type first; it maps to 404, while any other exception maps to
			// 500 with no body.
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		} catch (Exception ex) {
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Создание пользователя на удаленном устройстве
	 *
	 * @param remoteUserUpdateDto информация об удаленном устройстве и новом пользователе
	 * @return статус операции
	 */
	@PostMapping("/user/create")
	@Operation(summary = "Удаление пользователя на удаленном устройстве")
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "404", description = "Роль не найдена"),
			@ApiResponse(responseCode = "409", description = "Такой код уже существует/Такой логин уже существует"),
			@ApiResponse(responseCode = "500", description = "Ошибка операции")
	})
	public ResponseEntity createDeviceUser(@RequestBody RemoteUserUpdateDto remoteUserUpdateDto,
	                                       final Principal principal) {
		try {
			// The request's update params are wrapped into the SaveUserRequestDto type that both
			// the validator and the service take, and the remote create runs only after validation
			// passes.
			SaveUserRequestDto saveUserRequestDto = new SaveUserRequestDto(remoteUserUpdateDto.getUpdateParams());
			createUserRequestDataValidator.validate(saveUserRequestDto);
			userControlService.createUserRemote(saveUserRequestDto, remoteUserUpdateDto.getRemoteUserInfo(),
					remoteUserUpdateDto.getDeviceInfo(), principal.getName());
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (InvalidSymbolsException ex) {
			//Недопустимые символы
			log.error(ex.toString(), ex);
			// Each specific failure returns its own error code in an ErrorMessageDto body. Invalid
			// symbols, an empty login, an existing login, an existing code and an empty field all
			// give 409; a missing role gives 404.
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.INVALID_SYMBOLS_ERROR), HttpStatus.CONFLICT);
		} catch (IncorrectUsernameException ex) {
			//Логин не может быть пустым
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_USERNAME_ERROR), HttpStatus.CONFLICT);
		} catch (RoleNotFoundException ex) {
			//Роль не найдена
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.ROLE_NOT_FOUND), HttpStatus.NOT_FOUND);
		} catch (LoginAlreadyExistsException ex) {
			//Такой логин уже существует
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOGIN_EXIST), HttpStatus.CONFLICT);
		} catch (CodeAlreadyExistsException ex) {
			//Такой код уже существует
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.CODE_EXIST), HttpStatus.CONFLICT);
		} catch (EmptyDataException ex) {
			//Не заполнено поле
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_DATA_ERROR), HttpStatus.CONFLICT);
		} catch (Exception ex) {
			// Anything not matched by the clauses above falls through to 500 with no body,
			// including a NullPointerException from a null principal.
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Обновление пользователя на удаленном устройстве
	 *
	 * @param remoteUserUpdateDto информация об удаленном устройстве и обновляемом пользователе
	 * @return статус операции
	 */
	@PostMapping("/user/update")
	@Operation(summary = "Удаление пользователя на удаленном устройстве")
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "404", description = "Роль не найдена"),
			@ApiResponse(responseCode = "409", description = "Такой код уже существует/Такой логин уже существует"),
			@ApiResponse(responseCode = "500", description = "Ошибка операции")
	})
	public ResponseEntity updateDeviceUser(@RequestBody RemoteUserUpdateDto remoteUserUpdateDto,
	                                       final Principal principal) {
		try {
			// The same update params supply both the DTO and the target id, so the user being
			// updated is identified from the request body.
			SaveUserRequestDto saveUserRequestDto = new SaveUserRequestDto(remoteUserUpdateDto.getUpdateParams());
			Long id = remoteUserUpdateDto.getUpdateParams().getId();
			// The validator receives the id and DTO together as a Pair; the service gets the same
			// id, DTO and remote context only after validation returns normally.
			updateUserRequestDataValidator.validate(Pair.of(id, saveUserRequestDto));
			userControlService.updateUserRemote(id, saveUserRequestDto, remoteUserUpdateDto.getRemoteUserInfo(),
					remoteUserUpdateDto.getDeviceInfo(), principal.getName());
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (InvalidSymbolsException ex) {
			//Недопустимые символы
			log.error(ex.toString(), ex);
			// The error mapping repeats the create handler: the same exception types yield the
			// same error codes and statuses.
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.INVALID_SYMBOLS_ERROR), HttpStatus.CONFLICT);
		} catch (IncorrectUsernameException ex) {
			//Логин не может быть пустым
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_USERNAME_ERROR), HttpStatus.CONFLICT);
		} catch (RoleNotFoundException ex) {
			//Роль не найдена
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.ROLE_NOT_FOUND), HttpStatus.NOT_FOUND);
		} catch (LoginAlreadyExistsException ex) {
			//Такой логин уже существует
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.LOGIN_EXIST), HttpStatus.CONFLICT);
		} catch (CodeAlreadyExistsException ex) {
			//Такой код уже существует
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.CODE_EXIST), HttpStatus.CONFLICT);
		} catch (EmptyDataException ex) {
			//Не заполнено поле
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(new ErrorMessageDto(ErrorCodes.EMPTY_DATA_ERROR), HttpStatus.CONFLICT);
		} catch (Exception ex) {
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Отмена назначения камеры
	 *
	 * @param remoteRequestDto запрос с id пользователя
	 * @return статус операции
	 */
	@PostMapping("/user/cameras")
	@Operation(summary = "Отмена назначения камеры пользователю")
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "404", description = "Пользователь не найден")
	})
	public ResponseEntity<HttpStatus> unassignCamera(@RequestBody RemoteRequestDto remoteRequestDto) {
		try {
			// Only the id from the request is used; the remote user and device info carried by the
			// same DTO are not passed on here.
			cameraControlService.unassignCamera(remoteRequestDto.getId());
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (NullPointerException ex) {
			// A NullPointerException raised anywhere in the call is answered with 400. Other
			// unchecked exceptions are not caught and propagate.
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}
		catch (UserNotFoundException ex) {
			// A user the camera service cannot find maps to 404 with no body.
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}

	/**
	 * Список пользователей
	 *
	 * @param filter фильтр
	 * @return список пользователей
	 */
	private UsersDto makeUserList(String filter) {
		// Each user returned by the filter is converted with getShortUserDto, which does its own
		// camera and role lookups, so a list of N users costs N camera lookups and N role lookups.
		// An empty result yields a UsersDto with an empty list.
		return new UsersDto(userControlService
				.findByFilter(filter).stream().map((user -> this.getShortUserDto(user))).collect(Collectors.toList()));
	}

	/**
	 * Получить данные о пользователе с привязанной камерой
	 *
	 * @param user данные пользователя
	 * @return данные пользователя с привязанной камерой
	 */
	private ClosedV1DeviceUserDto makeUserDto(User user) {
		// The assigned camera may be absent; a null result leaves assignedCamera null rather than
		// failing.
		Camera camera = cameraControlService.findAssignedCameraByUserId(user.getId());
		// createdTime is dereferenced without a null check, so every mapped user must have it set,
		// while disabledTime and deletedTime map to null when absent. The role name comes from a
		// lookup by roleId whose result is dereferenced directly. assignedCamera holds the id of
		// the camera found through the assignment lookup, while cameraId is copied from the user
		// record.
		return new ClosedV1DeviceUserDto()
				.setId(user.getId())
				.setCode(user.getCode())
				.setCreatedTime(user.getCreatedTime().getTime())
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
				.setDeletable(user.isDeletable())
				.setDisabledTime(user.getDisabledTime() == null ? null : user.getDisabledTime().getTime())
				.setDeletedTime(user.getDeletedTime() == null ? null : user.getDeletedTime().getTime());
	}

	/**
	 * Сформировать модель данных для краткого представления о пользователях
	 *
	 * @param user пользователь
	 * @return ДТО пользователя
	 */
	private ClosedV1DeviceShortUserDto getShortUserDto(User user) {
		// As in makeUserDto, a missing camera yields null for both the assignment time and the
		// camera id; when a camera is present, its assign time is dereferenced without a check.
		Camera camera = cameraControlService.findAssignedCameraByUserId(user.getId());
		// The arguments are positional, so their order must match the DTO constructor: id, first,
		// last and patronymic names, creation time, role name, compressed photo, assignment time,
		// camera id, code, department.
		return new ClosedV1DeviceShortUserDto(
				user.getId(),
				user.getFirstName(),
				user.getLastName(),
				user.getPatronymic(),
				user.getCreatedTime().getTime(),
				roleControlService.findById(user.getRoleId()).getName(),
				userControlService.compressImage(user),
				camera != null ? camera.getAssignTime().getTime() : null,
				camera != null ? camera.getId() : null,
				user.getCode(),
				user.getDepartment()
		);
	}

	/**
	 * All six collaborators arrive through this constructor, and the final fields are set only
	 * here.
	 */
	public ClosedUsersController(final UserControlService userControlService,
								 final RoleControlService roleControlService, 
								 final CameraControlService cameraControlService,
								 final CreateUserRequestDataValidator createUserRequestDataValidator,
								 final UpdateUserRequestDataValidator updateUserRequestDataValidator,
								 final DeleteUserRequestDataValidator deleteUserRequestDataValidator) {
		this.userControlService = userControlService;
		this.roleControlService = roleControlService;
		this.cameraControlService = cameraControlService;
		this.createUserRequestDataValidator = createUserRequestDataValidator;
		this.updateUserRequestDataValidator = updateUserRequestDataValidator;
		this.deleteUserRequestDataValidator = deleteUserRequestDataValidator;
	}
}
