/*
 * Exposes the system's backup operations over HTTP: listing backups, creating one, restoring from
 * a named file, and moving backups to or from an external drive. Each handler delegates to
 * BackupService and turns its result or exception into a status code. A ServerStatusException
 * always becomes 409 carrying the exception's own error code in an ErrorMessageDto. Other
 * exceptions map to 404, 500 or 409 depending on the endpoint, and anything uncaught propagates to
 * Spring. Every endpoint requires the ADMINISTRATOR role.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.exceptions.BackupException;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.exceptions.OperationFailedException;
import ru.solnovex.spo.exceptions.ServerStatusException;
import ru.solnovex.spo.services.BackupService;
import ru.solnovex.spo.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.web.api.v1.dto.FileNameDto;
import ru.solnovex.spo.web.api.v1.dto.ListBackupDto;
import ru.solnovex.spo.web.api.v1.dto.RestoreFromFileDto;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

@RestController
@RequestMapping("/spo-web/api/v1/backup")
@RequiredArgsConstructor
@Tag(name = "Операции с резервной копией")
public class BackupController {
    /**
     * Used only in the ServerStatusException branches; the other caught exceptions are turned into
     * responses without being logged.
     */
    private final static Logger log = LoggerFactory.getLogger(BackupController.class);

    /**
     * Injected through the constructor Lombok generates for final fields; it is the controller's
     * only collaborator.
     */
    private final BackupService backupService;

    @GetMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Получение списка резервных копий системы")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ListBackupDto> getBackupList() {
        // Wraps the service's name list unchanged in a ListBackupDto and returns 200; no exception
        // handling is needed because none is caught here.
        return ResponseEntity.ok(new ListBackupDto(backupService.getBackupNamesList()));
    }

    @PostMapping
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Создание резервной копии системы")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "409", description = "Операция запрещена. Выполняется другой процесс"),
            @ApiResponse(responseCode = "500", description = "Ошибка выполнения команды")
    })
    public ResponseEntity<HttpStatus> doBackup() {
        try {
            // A non-null result counts as success; a null result falls out of the try block and
            // ends in the 500 response at the end of the method.
            if (backupService.doDatabaseBackup() != null) {
                return new ResponseEntity<>(HttpStatus.OK);
            }
        } catch (ServerStatusException ex) {
            log.error(ex.toString(), ex);
            // A raw ResponseEntity is built here because the error DTO body does not match the
            // declared HttpStatus type parameter, so this compiles only as an unchecked
            // assignment.
            return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
        }
        // Reached only when the backup call returned null without throwing.
        return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @PostMapping("/restore")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Восстановление системы из резервной копии")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "409", description = "Операция запрещена. Выполняется другой процесс"),
            @ApiResponse(responseCode = "500", description = "Ошибка выполнения команды")
    })
    public ResponseEntity<HttpStatus> doRestoreFromFile(@RequestBody FileNameDto fileNameDto) {
        try {
            // The service's return value, if any, is ignored: completing without an exception is
            // the only success signal, and there is no 500 path here, so other failures propagate.
            backupService.doRestoreFromFile(fileNameDto.getFilename(), false);
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (ServerStatusException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
        }
    }

    @PostMapping("/export")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Экспорт резервной копии")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Файл не найден"),
            @ApiResponse(responseCode = "409", description = "Операция запрещена. Выполняется другой процесс"),
            @ApiResponse(responseCode = "500", description = "Процесс калибровки запущен, Операция не выполнена")
    })
    public ResponseEntity<RestoreFromFileDto> exportToExternal() {
        try {
            // The service result becomes the body's payload. OperationFailedException maps to 500,
            // FileNotFoundException to 404 and ServerStatusException to 409, and only the last is
            // logged.
            return ResponseEntity.ok(new RestoreFromFileDto(backupService.exportToExternal()));
        } catch (OperationFailedException e) {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (FileNotFoundException e) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (ServerStatusException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
        }
    }

    @PostMapping("/import")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Импорт резервной копии с внешнего диска")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Файл не найден"),
            @ApiResponse(responseCode = "409", description = "Операция запрещена. Выполняется другой процесс"),
            @ApiResponse(responseCode = "500", description = "Ошибка выполнения команды")

    })
    public ResponseEntity<RestoreFromFileDto> importFromExternal() {

        try {
            // Unlike export, there is no OperationFailedException branch here, so that case
            // propagates instead of becoming a 500.
            return ResponseEntity.ok(new RestoreFromFileDto(backupService.importFromExternal()));
        } catch (FileNotFoundException e) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } catch (BackupException ex) {
            // BackupException yields 409 with the fixed BACKUP_FAILED code rather than any code
            // carried by the exception, and nothing is logged.
            return new ResponseEntity(new ErrorMessageDto(ErrorCodes.BACKUP_FAILED), HttpStatus.CONFLICT);
        } catch (ServerStatusException ex) {
            log.error(ex.toString(), ex);
            return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
        }
    }

}
