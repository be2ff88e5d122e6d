/*
 * Reports the state of data storage to a remote caller through one POST endpoint that delegates
 * entirely to StorageDtoHelper.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.web.api.v1.dto.StorageDto;
import ru.solnovex.spo.web.api.v1.toolbox.StorageDtoHelper;

@RestController
@Tag(name = "Контроллер состояния хранилища для ЦОД")
@RequestMapping("/spo/closed/api/v1/storage")
public class ClosedStorageController {
    private final StorageDtoHelper storageDtoHelper;

    @PostMapping
    @Operation(summary = "Получение состояния хранилища данных")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<StorageDto> getStorageDto() {
        // The helper builds the DTO anew per request and it is returned as is with 200; any
        // exception propagates to the framework.
        return ResponseEntity.ok(storageDtoHelper.makeStorageDto());
    }

    /**
     * The helper is the only dependency and is injected through the constructor.
     */
    public ClosedStorageController(final StorageDtoHelper storageDtoHelper) {
        this.storageDtoHelper = storageDtoHelper;
    }
}
