/*
 * Exposes REST endpoints to hand out a video recorder from its slot, hand one out for switching to
 * transport mode, return it, cancel a hand-out, format its storage, and report camera state and
 * the unbound cameras. Both hand-out endpoints follow the same chain. They look up the active
 * operator by the Principal's login, run a validator on an (operator, input) Pair, let CameraTaker
 * do the physical take, and have CamerasDtoHelper build the response. Expected exceptions are
 * caught one type at a time and answered with 409 and an ErrorMessageDto code, including a user
 * that cannot be found. The state endpoint has no @PreAuthorize. Format and the free-camera list
 * need ADMINISTRATOR; the rest accept ADMINISTRATOR or OPERATOR.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.security.Principal;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.BoxNotFoundException;
import ru.solnovex.spo.exceptions.CameraNotFoundException;
import ru.solnovex.spo.exceptions.CameraTakeException;
import ru.solnovex.spo.exceptions.FormatNotAllowedException;
import ru.solnovex.spo.exceptions.NoFreeCamerasFoundException;
import ru.solnovex.spo.exceptions.OpenCameraLockException;
import ru.solnovex.spo.exceptions.OperationFailedException;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.services.CameraStorageFormatter;
import ru.solnovex.spo.services.CameraTaker;
import ru.solnovex.spo.web.api.v1.dto.CamerasStateDto;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.FreeCamerasDto;
import ru.solnovex.spo.web.api.v1.dto.requests.TakeCameraRequestDto;
import ru.solnovex.spo.web.api.v1.dto.responses.CameraReturnResponseDto;
import ru.solnovex.spo.web.api.v1.dto.responses.CameraTakeForSwitchingToTransportModeResponseDto;
import ru.solnovex.spo.web.api.v1.dto.responses.CameraTakeResponseDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;
import ru.solnovex.spo.web.api.v1.toolbox.CamerasDtoHelper;
import ru.solnovex.spo.web.api.v1.validation.ReturnCameraRequestDataValidator;
import ru.solnovex.spo.web.api.v1.validation.TakeCameraForTransferToTransportModeDataValidator;
import ru.solnovex.spo.web.api.v1.validation.TakeCameraRequestDataValidator;

/**
 * Взятие камеры из слота. Возврат камеры в слот.
 */

@RestController
@RequestMapping("/spo-web/api/v1/cameras" )
@Tag(name = "Операции с видеорегистратором")
@RequiredArgsConstructor
public class CameraController {
    private static final Logger log = LoggerFactory.getLogger(CameraController.class);
    /**
     * Performs the take, return and cancel operations; every hand-out and return endpoint goes
     * through it.
     */
    private final CameraTaker cameraTakerBean;
    private final CamerasDtoHelper camerasDtoHelper;
    private final UserControlService userControlService;
    private final CameraStorageFormatter storageFormatter;
    private final CameraControlService cameraControlService;
    /**
     * The three validators take different inputs: an (operator, request) Pair, null, or an
     * (operator, id) Pair.
     */
    private final TakeCameraRequestDataValidator takeCameraRequestDataValidator;
    private final ReturnCameraRequestDataValidator returnCameraRequestDataValidator;
    private final TakeCameraForTransferToTransportModeDataValidator takeCameraForTransferToTransportModeDataValidator;

    @PostMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR', 'OPERATOR')")
    @Operation(summary = "Выдача видеорегистратора")
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"
            ),
            @ApiResponse(
                    responseCode = "404",
                    description = "Пользователь не найден"
            ),
            @ApiResponse(
                    responseCode = "409",
                    description = "Ошибка взятия видеорегистратора"
            )
    })
    public ResponseEntity<CameraTakeResponseDto> takeCamera(@RequestBody TakeCameraRequestDto takeCameraRequestDto, Principal principal) {
        try {
            // The authenticated login is looked up among active users; if none is found,
            // UserNotFoundException jumps to the handler that answers USER_NOT_FOUND.
            User operator = userControlService.findActiveUserByLogin(principal.getName());
            // Validation runs before CameraTaker is called, so anything it throws stops the
            // request before any camera is taken.
            takeCameraRequestDataValidator.validate(Pair.of(operator, takeCameraRequestDto));
            // The requested code and the forced flag are passed through unchanged; what forcing
            // does is up to CameraTaker.
            UsbCamera camera = cameraTakerBean.takeCamera(operator, takeCameraRequestDto.getCode(), takeCameraRequestDto.isForced());

            return ResponseEntity.ok(camerasDtoHelper.makeCameraTakeResponse(camera));
        } catch (CameraTakeException cameraTakeException) {
            // The take failure supplies its own error code, so the client gets the specific reason
            // rather than a generic one.
            return new ResponseEntity(new ErrorMessageDto(cameraTakeException.getErrorCode()), HttpStatus.CONFLICT);
        } catch (NoFreeCamerasFoundException ex) {
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.NO_FREE_CAMERAS), HttpStatus.CONFLICT);
        } catch (UserNotFoundException e) {
            log.error(e.toString(), e);
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.USER_NOT_FOUND), HttpStatus.CONFLICT);
        } catch (BoxNotFoundException | OpenCameraLockException ignored) {
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.OPERATION_FAILED), HttpStatus.CONFLICT);
        } catch (CameraNotFoundException e) {
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.NOT_FOUND), HttpStatus.CONFLICT);
        }
    }

    @PostMapping("/transport/{id}")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR', 'OPERATOR')")
    @Operation(summary = "Выдача видеорегистратора для перевода в транспортный режим")
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"
            ),
            @ApiResponse(
                    responseCode = "404",
                    description = "Пользователь не найден"
            ),
            @ApiResponse(
                    responseCode = "409",
                    description = "Ошибка взятия видеорегистратора"
            )
    })
    public ResponseEntity<CameraTakeForSwitchingToTransportModeResponseDto> takeCameraForTransferToTransportMode(@PathVariable Long id, Principal principal) {
        try {
            // Same operator lookup as in takeCamera; this path has no NoFreeCamerasFoundException
            // handler because the camera is chosen by the path id.
            User operator = userControlService.findActiveUserByLogin(principal.getName());

            // Here the validator receives the camera id from the path instead of a request DTO.
            takeCameraForTransferToTransportModeDataValidator.validate(Pair.of(operator, id));

            UsbCamera camera = cameraTakerBean.takeCameraForTransferToTransportMode(operator, id);

            // Uses a separate DTO builder from takeCamera, so the transport-mode response has its
            // own shape.
            return ResponseEntity.ok(camerasDtoHelper.makeCameraTakeForSwitchingToTransportModeResponse(camera));
        } catch (CameraTakeException cameraTakeException) {
            return new ResponseEntity(new ErrorMessageDto(cameraTakeException.getErrorCode()), HttpStatus.CONFLICT);
        } catch (UserNotFoundException e) {
            log.error(e.toString(), e);
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.USER_NOT_FOUND), HttpStatus.CONFLICT);
        } catch (BoxNotFoundException | OpenCameraLockException ignored) {
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.OPERATION_FAILED), HttpStatus.CONFLICT);
        } catch (CameraNotFoundException e) {
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.NOT_FOUND), HttpStatus.CONFLICT);
        }
    }

    @GetMapping("/state")
    @Operation(summary = "Получение состояния камер")
    @ApiResponse(
            responseCode = "200",
            description = "Успешное действие"
    )
    public ResponseEntity<CamerasStateDto> camerasStates() {
        // No @PreAuthorize, unlike every other endpoint in this controller; the state is always
        // returned with 200.
        return new ResponseEntity<>(camerasDtoHelper.makeCamerasStatesDto(), HttpStatus.OK);
    }

    @PostMapping("/return")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR', 'OPERATOR')")
    @Operation(summary = "Возврат видеорегистратора")
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"
            ),
            @ApiResponse(
                    responseCode = "409",
                    description = "Ошибка возврата видеорегистратора"
            )
    })
    public ResponseEntity<CameraReturnResponseDto> returnCamera() throws CameraTakeException {
        try {
            // The return request has no body, so the validator is called with null and must check
            // state on its own.
            returnCameraRequestDataValidator.validate(null);

            // CameraTaker.returnCamera takes no arguments; the camera to return is worked out on
            // the service side.
            return ResponseEntity.ok(new CameraReturnResponseDto(cameraTakerBean.returnCamera()));
        } catch (CameraTakeException cameraTakeException) {
            return new ResponseEntity(new ErrorMessageDto(cameraTakeException.getErrorCode()), HttpStatus.CONFLICT);
        } catch (BoxNotFoundException ex) {
            // The same BoxNotFoundException that becomes OPERATION_FAILED when taking is reported
            // here as SLOT_NOT_FOUND.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.SLOT_NOT_FOUND), HttpStatus.CONFLICT);
        }
    }

    @PostMapping("/abort")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR', 'OPERATOR')")
    @Operation(summary = "Отмена выдачи видеорегистратора")
    @ApiResponse(
            responseCode = "200",
            description = "Успешное действие"
    )
    public ResponseEntity<HttpStatus> returnUntakenCamera() {
        // No exception is caught, so 200 is sent whenever the call returns normally, and any
        // runtime failure propagates out of the controller.
        cameraTakerBean.returnUntakenCamera();
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @PostMapping("/format/{id}")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Форматирование хранилища видеорегистратора")
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"
            ),
            @ApiResponse(
                    responseCode = "409",
                    description = "Видеорегистратор не найден, "
                            + "Форматирование запрещено, "
                            + "Операция не выполнена"
            )
    })
    public ResponseEntity<HttpStatus> formatCameraStorage(@PathVariable Long id) {
        try {
            // The path id is passed unchanged; the three handlers below tell an unknown camera, a
            // format that is not allowed, and a failed format apart, and each is logged and
            // answered with 409.
            storageFormatter.formatCameraStorage(id);
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (CameraNotFoundException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.NOT_FOUND),
                    HttpStatus.CONFLICT);
        } catch (FormatNotAllowedException ex) {
            log.error(ex.toString(),ex);

            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.NOT_ALLOWED),
                    HttpStatus.CONFLICT);
        } catch (OperationFailedException ex) {
            log.error(ex.toString(), ex);

            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.CAMERA_STORAGE_FORMAT_FAILED),
                    HttpStatus.CONFLICT);
        }
    }

    @GetMapping("/free")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение списка непривязанных камер")
    @ApiResponse(
            responseCode = "200",
            description = "Успешное действие"
    )
    public FreeCamerasDto getFreeCameras() {
        // The found cameras are wrapped in a DTO and returned directly, so Spring answers with the
        // default 200.
        return new FreeCamerasDto(cameraControlService.findFreeCameras());
    }
}
