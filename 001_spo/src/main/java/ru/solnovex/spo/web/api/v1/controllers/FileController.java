/*
 * Exposes three role-protected GET routes that hand all file work to FileUploadService: one serves
 * a video in parts, and two return a whole file by uuid. The service builds each ResponseEntity,
 * status and headers included, so any status other than 500 comes from it. Any exception thrown is
 * logged as one line and turned into an empty 500 response.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.services.FileUploadService;

@Slf4j
@Tag(name = "Контроллер видеофайлов")
@RestController
@RequestMapping("/spo-web/api/v1/files")
@AllArgsConstructor
public class FileController {

    private final FileUploadService fileUploadService;

    @GetMapping("/{uuid}")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Онлайн просмотр видеофайла с терминала")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции"),
    })
    public ResponseEntity<ByteArrayResource> streamFile(@PathVariable UUID uuid, @RequestParam String token,
                                                        @RequestHeader HttpHeaders headers) {
        try {
            // The service receives every request header along with the uuid and decides from them
            // which part of the file to return.
            return fileUploadService.getFileByParts(headers, uuid);
        } catch (Exception exc) {
            // Only exc.toString() is logged, with no stack trace, and the client receives an empty
            // 500 body for checked and unchecked exceptions alike.
            log.error(exc.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping("/photo/{uuid}")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Онлайн просмотр фото с терминала")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции"),
    })
    public ResponseEntity<ByteArrayResource> getFullPhoto(@PathVariable UUID uuid, @RequestParam String token) {
        try {
            // The same service call as getFullFile below; the two routes differ only in path, the
            // required token parameter and the documented summary.
            return fileUploadService.getFullFile(uuid);
        } catch (Exception exc) {
            log.error(exc.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping("/full/{uuid}")
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Запрос на выгрузку файла на удаленный интерфейс СПО")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
            @ApiResponse(responseCode = "500", description = "Ошибка операции"),
    })
    public ResponseEntity<ByteArrayResource> getFullFile(@PathVariable UUID uuid) {
        try {
            // Failures here follow the same pattern as above: the exception is logged as one line
            // and the client gets an empty 500.
            return fileUploadService.getFullFile(uuid);
        } catch (Exception exc) {
            log.error(exc.toString());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
