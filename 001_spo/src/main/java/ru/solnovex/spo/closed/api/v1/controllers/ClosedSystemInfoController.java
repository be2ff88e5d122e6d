/*
 * Builds a snapshot of system health flags and returns it from a POST endpoint. makeSystemInfoDto
 * copies two status values from the status holder and derives boolean alerts from the environment
 * snapshot, license, disk space and lock service. Every value is computed fresh on each call, with
 * nothing cached between requests.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.FileUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.envshot.EnvShotBean;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.services.LocksService;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.toolbox.SystemHelper;
import ru.solnovex.spo.web.api.v1.dto.SystemInfoDto;

@Slf4j
@RestController
@RequiredArgsConstructor
@Tag(name = "Контроллер состояния системы")
@RequestMapping("/spo/closed/api/v1/system")
public class ClosedSystemInfoController {

    private final Config config;
    private final EnvShotBean envShotBean;
    private final LocksService locksService;
    private final SystemHelper systemHelper;
    private final StatusHolder systemStatusHolder;
    private final LocalLicenseBean localLicenseBean;

    @PostMapping("/info")
    @Operation(summary = "Получение информации о состоянии системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<SystemInfoDto> getSystemInfo() {
        return ResponseEntity.ok(makeSystemInfoDto());
    }

    /**
     * The env-shot and locks alerts are raised only when their matching setting is enabled; with
     * the setting off, the check to the right of && is not evaluated at all.
     */
    public SystemInfoDto makeSystemInfoDto() {
        return new SystemInfoDto()
                .setSystemStatus(systemStatusHolder.getSystemStatus())
                .setDataCenterConnectionStatus(systemStatusHolder.getDataCenterConnectionStatus())
                .setEnvShotAlert(config.getSettings().getEnvControlEnabled() && !envShotBean.isStateOk())
                .setLicenseAlert(!localLicenseBean.isLicenseValid())
                .setLowDiskSpaceAlert(isLowDiskSpaceAlert())
                .setLocksControllerAlert(config.getSettings().getLocksEnabled() && !locksService.getLockStates().isConnected());
    }

    private boolean isLowDiskSpaceAlert() {
        // преобразуем в байты
        var minFreeSpace = config.getSettings().getStorageMinFreeSpace() * FileUtils.ONE_GB;
        try {
            var disk = systemHelper.getDiskSpaceInfo(config.getSettings().getStorageRoot());
            return minFreeSpace > disk.getFree();
        } catch (Exception e) {
            log.error("Unable to examine disk space", e);
            return true;
        }
    }
}
