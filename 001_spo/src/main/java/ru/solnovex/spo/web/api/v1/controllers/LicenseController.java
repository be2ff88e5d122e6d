/*
 * Reads and installs the license. GET has no @PreAuthorize and returns the current license info
 * together with every MAC address reported by LicensingUtils. POST is limited to ADMINISTRATOR: it
 * hands the submitted content to LocalLicenseBean, then reads the info back. Both license
 * exception types become a 409 carrying an ErrorMessageDto.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.exceptions.LicenseException;
import ru.solnovex.spo.exceptions.LicenseStatusException;
import ru.solnovex.spo.licensing.LicensingUtils;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.LicenseContentDto;
import ru.solnovex.spo.web.api.v1.dto.LicenseInfoDto;
import ru.solnovex.spo.web.api.v1.dto.LicenseWithMacsDto;

@Slf4j
@RestController
@RequestMapping("/spo-web/api/v1/license")
@Tag(name = "Операции с лицензией")
@AllArgsConstructor
public class LicenseController {

    private final LocalLicenseBean localLicenseBean;

    @GetMapping
    @Operation(summary = "Получение информации о лицензии")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<LicenseWithMacsDto> getLicense() {
        return ResponseEntity.ok(makeLicense());
    }

    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Установка лицензии")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "409", description = "Ошибка записи ключа в файл, Статус лицензии невалидный"),
    })
    public ResponseEntity<LicenseInfoDto> setLicense(@RequestBody LicenseContentDto licenseContentDto) {
        try {
            // The license must be set before getLicenseInfo is called, so the response shows the
            // newly installed state rather than the previous one.
            localLicenseBean.setLicense(licenseContentDto.getContent());
            return ResponseEntity.ok(new LicenseInfoDto(localLicenseBean.getLicenseInfo()));
        } catch (LicenseStatusException le) {
            // For a status error, the client receives the license status in the error body rather
            // than the exception message.
            log.error(le.toString(), le);
            // raw type: the error body is not a LicenseInfoDto
            return new ResponseEntity(new ErrorMessageDto(le.getLicenseStatus()), HttpStatus.CONFLICT);
        } catch (LicenseException e) {
            log.error(e.toString(), e);
            // Any other LicenseException sends its message text to the client with the same 409
            // status.
            return new ResponseEntity(new ErrorMessageDto(e.getMessage()), HttpStatus.CONFLICT);
        }
    }

    /**
     * The license info and the MAC list are gathered fresh on each call.
     */
    private LicenseWithMacsDto makeLicense() {
        return new LicenseWithMacsDto(new LicenseInfoDto(localLicenseBean.getLicenseInfo()),
                LicensingUtils.getAllMacs());
    }
}
