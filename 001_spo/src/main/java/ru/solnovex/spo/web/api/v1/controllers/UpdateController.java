/*
 * REST endpoints that let an administrator drive the software update cycle: read the latest
 * available version, download it, poll the download progress, apply the update and poll the update
 * progress. Version lookup, download, download progress and the update trigger all go to the
 * injected SoftwareUpdateBean, while update status is read from UpdateExecutorBean. The documented
 * responses expect a download before the update, since the update is refused with 403 while the
 * new version is still loading or absent. ServerStatusException is mapped to 409 and carries its
 * error code back in an ErrorMessageDto; other failures map to per-endpoint codes or are left to
 * Spring.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.exceptions.ServerStatusException;
import ru.solnovex.spo.update.SoftwareUpdateBean;
import ru.solnovex.spo.update.UpdateExecutorBean;
import ru.solnovex.spo.web.api.v1.dto.DownloadProgressDto;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.UpdateProgressDto;
import ru.solnovex.spo.web.api.v1.dto.VersionDto;

/**
 * Операции с обновлением приложения
 */
@RestController
@Tag(name = "Операции с обновлением")
@RequestMapping("spo-web/api/v1/update")
public class UpdateController
{
    private static final Logger log = LoggerFactory.getLogger(UpdateController.class);

    /**
     * Serves the version lookup, the download, the download progress and the update trigger.
     */
    private final SoftwareUpdateBean softwareUpdateBean;
    /**
     * Consulted only for the status returned by the update-progress endpoint.
     */
    private final UpdateExecutorBean updateExecutorBean;

    /**
     * Получение информации о последней версии СПО
     *
     * @return VersionDto
     */
    @GetMapping("/version")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение информации о последней версии СПО")
    @io.swagger.v3.oas.annotations.responses.ApiResponse(
            responseCode = "200",
            description = "Успешное действие")
    @ApiResponses(value =
            {
                    @io.swagger.v3.oas.annotations.responses.ApiResponse(
                            responseCode = "200",
                            description = "Успешное действие"),
                    @io.swagger.v3.oas.annotations.responses.ApiResponse(
                            responseCode = "400",
                            description = "Невалидный URL"),
                    @io.swagger.v3.oas.annotations.responses.ApiResponse(
                            responseCode = "502",
                            description = "Ошибка связи с сервером обновления")
            })
    public ResponseEntity<VersionDto> getLatestAvailableVersion()
    {
        try
        {
            // A URISyntaxException from the lookup, meaning a malformed URI, yields 400. Any other
            // exception, such as a failure to reach the update server, yields 502. Both are
            // returned with no body.
            return ResponseEntity.ok(new VersionDto(softwareUpdateBean.getLastVersion()));
        } catch (final URISyntaxException e)
        {
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        } catch (final Exception e)
        {
            return new ResponseEntity<>(HttpStatus.BAD_GATEWAY);
        }
    }

    /**
     * Получение состояния обновления
     *
     * @return UpdateProgressDto
     */
    @GetMapping("/progress")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение состояния обновления")
    @io.swagger.v3.oas.annotations.responses.ApiResponse(
            responseCode = "200",
            description = "Успешное действие")
    public ResponseEntity<UpdateProgressDto> getUpdateProgress()
    {
        // Wraps whatever status the executor reports at this moment; nothing is caught, so an
        // exception here propagates to Spring's default handling.
        return ResponseEntity.ok(new UpdateProgressDto(updateExecutorBean.getStatus()));
    }

    /**
     * Обновление версии СПО
     *
     * @return HTTPStatus
     */
    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Обновление версии СПО")
    @io.swagger.v3.oas.annotations.responses.ApiResponses({
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "403",
                    description = "Новая версия в процессе загрузки или отсутствует"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "409",
                    description = "Операция запрещена. Выполняется другой процесс"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "500",
                    description = "Внутренняя ошибка сервера")
    })
    public ResponseEntity<HttpStatus> doUpdate()
    {
        try
        {
            // A false result means the update could not start and becomes 403 with no body. Only a
            // true result gives 200.
            if (softwareUpdateBean.doUpdate())
            {
                return new ResponseEntity<>(HttpStatus.OK);
            }
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        } catch (final ServerStatusException ex)
        {
            // ServerStatusException marks the operation as blocked by another running process. Its
            // error code is sent to the client with 409. A raw ResponseEntity is used because the
            // body is an ErrorMessageDto rather than the declared HttpStatus type.
            log.error(ex.toString(), ex);
            return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
        } catch (final Exception ex)
        {
            log.error(ex.toString(), ex);
            // Prefers the wrapped cause's message. For example, if the thrown exception wraps an
            // IOException, the client sees the IOException's text. With no cause, the exception's
            // own message is used, which may be null.
            final Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            return new ResponseEntity(new ErrorMessageDto(cause.getMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Получение состояния загрузки
     *
     * @return DownloadProgressDto
     */
    @GetMapping("/download/progress")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение состояния загрузки")
    @io.swagger.v3.oas.annotations.responses.ApiResponse(
            responseCode = "200",
            description = "Успешное действие")
    public ResponseEntity<DownloadProgressDto> getDownloadProgress()
    {
        // Passes through the bean's current download information, with no error handling.
        return ResponseEntity.ok(new DownloadProgressDto(softwareUpdateBean.getInfoOfDownloadProgress()));
    }

    /**
     * Загрузка последней версии СПО
     *
     * @return HTTPStatus
     */
    @PostMapping("/download")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Загрузка последней версии СПО")
    @io.swagger.v3.oas.annotations.responses.ApiResponses({
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "409",
                    description = "Операция запрещена. Выполняется другой процесс")
    })
    public ResponseEntity<HttpStatus> downloadLatestAvailableVersion()
    {
        try
        {
            // Only ServerStatusException is caught here. Any other exception escapes to Spring's
            // handling instead of becoming one of the documented codes. A 200 only says the call
            // returned; progress is read separately from the download/progress endpoint.
            softwareUpdateBean.downloadLatestAvailableVersion();
        } catch (final ServerStatusException ex)
        {
            log.error(ex.toString(), ex);
            return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Spring injects both beans through this sole constructor, which keeps the fields final.
     */
    public UpdateController(
            final SoftwareUpdateBean softwareUpdateBean,
            final UpdateExecutorBean updateExecutorBean)
    {
        this.softwareUpdateBean = softwareUpdateBean;
        this.updateExecutorBean = updateExecutorBean;
    }
}
