/*
 * Supplies the startup data a client needs before anything else. One route combines the version,
 * the demo flag, the locks setting, the remaining warmup seconds and license validity; the other
 * returns the full settings object. Neither route carries @PreAuthorize. The values are read from
 * the beans on each request, and nothing is cached in this controller.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.usb.UsbCameraWatcherHelperBean;
import ru.solnovex.spo.version.VersionHandler;
import ru.solnovex.spo.web.api.v1.dto.InitialDto;
import ru.solnovex.spo.web.api.v1.dto.InitialSettingsDto;

@RestController
@RequestMapping("/spo-web/api/v1/initial")
@Tag(name = "Стартовые параметры системы")
@AllArgsConstructor
public class InitialController {

    private final Config config;

    private final VersionHandler versionHandler;

    private final LocalLicenseBean localLicenseBean;

    private final UsbCameraWatcherHelperBean usbCameraWatcherHelperBean;

    @GetMapping
    @Operation(summary = "Получение стартовых параметров системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<InitialDto> getInitial() {
        return ResponseEntity.ok(makeInitialDto());
    }

    @GetMapping("/settings")
    @Operation(summary = "Получение стартовых настроек системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<InitialSettingsDto> getInitialSettings() {
        // The whole settings object from Config is wrapped as-is.
        return ResponseEntity.ok(new InitialSettingsDto(config.getSettings()));
    }

    /**
     * Each field comes from a different bean at the moment of the call. The license is reduced to
     * a single validity flag here; its full details are served by LicenseController.
     */
    private InitialDto makeInitialDto() {
        return new InitialDto()
                .setVersion(versionHandler.getVersion())
                .setDemo(versionHandler.isDemoMode())
                .setLocksEnabled(config.getSettings().getLocksEnabled())
                .setRemainingWarmupSeconds(usbCameraWatcherHelperBean.getWarmupRemainingTime())
                .setLicenseAccess(localLicenseBean.getLicenseInfo().isValid());
    }
}
