/*
 * Serves the current data-storage state as a StorageDto, delegating all assembly to
 * StorageDtoHelper; the endpoint has no role check.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.web.api.v1.dto.StorageDto;
import ru.solnovex.spo.web.api.v1.toolbox.StorageDtoHelper;

/**
 * Контроллер для получения информации
 * о состоянии хранилища данных системы.
 *
 */
@RestController
@RequestMapping("/spo-web/api/v1/storage")
@Tag(name = "Состояние хранилища данных")
public class StorageController {

    private static final Logger log = LoggerFactory.getLogger(StorageController.class);

    private final StorageDtoHelper storageDtoHelper;

    @GetMapping
    @Operation(summary = "Получение состояния хранилища данных")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<StorageDto> getStorageDto() {

        // The helper's DTO is returned as-is with a 200. There is no try block, so any exception
        // the helper throws propagates out of the handler.
        return ResponseEntity.ok(this.storageDtoHelper.makeStorageDto());
    }

    /**
     * StorageDtoHelper is the only dependency, injected once through the constructor.
     */
    public StorageController(final StorageDtoHelper storageDtoHelper) {
        this.storageDtoHelper = storageDtoHelper;
    }
}
