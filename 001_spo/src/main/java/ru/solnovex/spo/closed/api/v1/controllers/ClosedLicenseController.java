/*
 * Lets a remote caller read the current license together with the host's MAC addresses, and
 * install a new license key. Both endpoints go through the shared LocalLicenseBean: setLicense
 * stores the key, and the info returned afterwards is read back from the same bean. Failures
 * during installation map to 409 with an error body.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.RemoteSetLicenseDto;
import ru.solnovex.spo.exceptions.LicenseException;
import ru.solnovex.spo.exceptions.LicenseStatusException;
import ru.solnovex.spo.licensing.LicensingUtils;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.LicenseInfoDto;
import ru.solnovex.spo.web.api.v1.dto.LicenseWithMacsDto;

@RestController
@Tag(name = "Контроллер состояния лицензии для ЦОД")
@RequestMapping("/spo/closed/api/v1/license")
public class ClosedLicenseController {
    private static final Logger log = LoggerFactory.getLogger(ClosedLicenseController.class);

    private final LocalLicenseBean localLicenseBean;

    @PostMapping
    @Operation(summary = "Получение информации о лицензии")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<LicenseWithMacsDto> getLicense() {
        // This endpoint has no error handling, so an exception from the license bean or the MAC
        // lookup propagates to the framework.
        return ResponseEntity.ok(makeLicense());
    }

    @PostMapping("/set")
    @Operation(summary = "Установка лицензии")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "409", description = "Ошибка записи ключа в файл, Статус лицензии невалидный"),
    })
    public ResponseEntity<LicenseInfoDto> setLicense(@RequestBody RemoteSetLicenseDto remoteSetLicenseDto) {
        try {
            // The key is installed before the info is read, so a successful response shows the
            // newly installed license.
            localLicenseBean.setLicense(remoteSetLicenseDto.getContent());
            return ResponseEntity.ok(new LicenseInfoDto(localLicenseBean.getLicenseInfo()));
        } catch (LicenseStatusException ex) {
            log.error(ex.toString(), ex);
            // Status problems put the license status itself in the error body; this handler sits
            // ahead of the general LicenseException handler below.
            return new ResponseEntity(new ErrorMessageDto(ex.getLicenseStatus()), HttpStatus.CONFLICT);
        } catch (LicenseException ex) {
            log.error(ex.toString(), ex);
            // Other license errors also give 409, with the exception message as the error text.
            return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.CONFLICT);
        }
    }

        /* -- PRIVATE SERVICE METHODS -- */

    private LicenseWithMacsDto makeLicense() {
        // Pairs the license info with every MAC address that LicensingUtils reports for this host.
        return new LicenseWithMacsDto(
                new LicenseInfoDto(localLicenseBean.getLicenseInfo()),
                LicensingUtils.getAllMacs()
        );
    }


    /**
     * The license bean is injected through the constructor and is the only state this controller
     * holds.
     */
    public ClosedLicenseController(final LocalLicenseBean localLicenseBean) {
        this.localLicenseBean = localLicenseBean;
    }
}
