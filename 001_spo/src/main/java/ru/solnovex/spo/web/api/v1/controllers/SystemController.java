/*
 * REST controller under /spo-web/api/v1/system that exposes application restart, PC shutdown, user
 * sign-out and a status summary. The three lifecycle endpoints delegate to the lifecycle service
 * and turn its checked exceptions into HTTP statuses after logging them. The info endpoint builds
 * a DTO from the status holder, configuration flags and several services, and alerts tied to an
 * optional feature are raised only when that feature is enabled in the settings. All collaborators
 * arrive through the constructor and sit in final fields, so the controller keeps no mutable state
 * of its own.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.envshot.EnvShotBean;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.primitives.DiskSpaceInfo;
import ru.solnovex.spo.services.ApplicationLifecycleService;
import ru.solnovex.spo.services.LocksService;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.toolbox.SystemHelper;
import ru.solnovex.spo.web.api.v1.dto.SystemInfoDto;

/**
 * Операции с системой и приложением
 */
@RestController
@RequestMapping("/spo-web/api/v1/system")
@Tag(name = "Операции с системой и приложением")
public class SystemController
{
    /**
     * Records failures from the shutdown and sign-out commands and from the disk-space check.
     */
    private static final Logger log = LoggerFactory.getLogger(SystemController.class);

    private final Config config;
    private final EnvShotBean envShotBean;
    private final SystemHelper systemHelper;
    private final LocksService locksService;
    private final StatusHolder systemStatusHolder;
    private final LocalLicenseBean localLicenseBean;
    private final CameraControlService cameraControlService;
    private final ApplicationLifecycleService applicationLifecycleBean;

    /**
     * Перезагрузка
     * @return HTTPStatus
     */
    @GetMapping("/restart")
    @PreAuthorize("hasAuthority('backup')")
    @Operation(summary = "Перезагрузка приложения")
    @io.swagger.v3.oas.annotations.responses.ApiResponse(
            responseCode = "200",
            description = "Успешное действие")
    public ResponseEntity<HttpStatus> doRestart()
    {
        // Guarded by the 'backup' authority rather than a role, unlike the shutdown and sign-out
        // endpoints. Nothing is caught here, so an exception from doRestart reaches the framework
        // instead of being mapped to a status.
        applicationLifecycleBean.doRestart();
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Выключение
     * @return HTTPStatus
     */
    @GetMapping("/shutdown")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Выключение ПК")
    @io.swagger.v3.oas.annotations.responses.ApiResponses({
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "500",
                    description = "Ошибка выполнения команды")
    })
    public ResponseEntity<HttpStatus> doShutdown()
    {
        try
        {
            // Only IOException is mapped, to 500 after logging; any other exception from
            // doShutdown propagates.
            applicationLifecycleBean.doShutdown();
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (IOException ex)
        {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Выход
     * @return HTTPStatus
     */
    @GetMapping("/signout")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Выход пользователя ПК из системы")
    @io.swagger.v3.oas.annotations.responses.ApiResponses({
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "404",
                    description = "Не найдена команда для выполнения перезагрузки"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "500",
                    description = "Ошибка выполнения команды")
    })
    public ResponseEntity<HttpStatus> signOut()
    {
        try
        {
            // The project's own FileNotFoundException maps to 404, which the API docs describe as
            // a missing command. Any IOException maps to 500.
            applicationLifecycleBean.doSignOut();
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (FileNotFoundException ex)
        {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (IOException ex)
        {
            log.error(ex.toString(), ex);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Получение информации о состоянии системы
     *
     * @return SystemInfoDto
     */
    @GetMapping("/info")
    @Operation(summary = "Получение информации о состоянии системы")
    @io.swagger.v3.oas.annotations.responses.ApiResponse(
            responseCode = "200",
            description = "Успешное действие")
    public ResponseEntity<SystemInfoDto> getSystemInfo()
    {
        // Carries no PreAuthorize annotation, unlike the lifecycle endpoints. It always answers
        // 200, and alert failures show up as flags in the body rather than as an error status.
        return ResponseEntity.ok(makeSystemInfoDto());
    }

    private SystemInfoDto makeSystemInfoDto()
    {
        // Each alert is a plain boolean. The environment alert needs environment control enabled
        // and envShotBean reporting a bad state. The license alert is raised whenever the license
        // is invalid. The locks alert needs locks enabled and a disconnected lock controller. The
        // charging alert is passed through from the camera service.
        return new SystemInfoDto()
                .setSystemStatus(systemStatusHolder.getSystemStatus())
                .setDataCenterConnectionStatus(systemStatusHolder.getDataCenterConnectionStatus())
                .setEnvShotAlert(config.getSettings().getEnvControlEnabled() && !envShotBean.isStateOk())
                .setLicenseAlert(!localLicenseBean.isLicenseValid())
                .setLowDiskSpaceAlert(isLowDiskSpaceAlert())
                .setLocksControllerAlert(config.getSettings().getLocksEnabled() && !locksService.getLockStates().isConnected())
                .setChargingTimeAlert(cameraControlService.isChargingAlert());
    }

    private boolean isLowDiskSpaceAlert()
    {
        // The setting is in gigabytes and is turned into bytes with FileUtils.ONE_GB, which is
        // 1073741824. For example, a setting of 5 gives 5368709120 bytes.
        final long minFreeSpace = config.getSettings().getStorageMinFreeSpace() * FileUtils.ONE_GB;
        try
        {
            final DiskSpaceInfo disk = systemHelper.getDiskSpaceInfo(config.getSettings().getStorageRoot());
            // The comparison is strict, so free space exactly equal to the minimum raises no
            // alert. With a 5 GB minimum and 4 GB free, the result is true.
            return minFreeSpace > disk.getFree();
        } catch (final Exception e)
        {
            // Any failure to read disk space, including a bad storage root, is reported as a
            // low-disk alert. This way the problem shows in the info response instead of failing
            // the request.
            log.error("Unable to examine disk space", e);
            return true;
        }
    }

    /**
     * Spring passes all eight dependencies in through this constructor.
     */
    public SystemController(
            final Config config,
            final EnvShotBean envShotBean,
            final SystemHelper systemHelper,
            final LocksService locksService,
            final StatusHolder systemStatusHolder,
            final LocalLicenseBean localLicenseBean,
            final CameraControlService cameraControlService,
            final ApplicationLifecycleService applicationLifecycleBean)
    {
        // References are stored as given, with no null checks.
        this.config = config;
        this.envShotBean = envShotBean;
        this.systemHelper = systemHelper;
        this.locksService = locksService;
        this.systemStatusHolder = systemStatusHolder;
        this.localLicenseBean = localLicenseBean;
        this.cameraControlService = cameraControlService;
        this.applicationLifecycleBean = applicationLifecycleBean;
    }
}
