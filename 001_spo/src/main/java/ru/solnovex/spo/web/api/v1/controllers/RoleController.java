/*
 * Returns the names of every Roles constant as a RolesDto, and the endpoint has no role check.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.web.api.v1.dto.RolesDto;

/**
 * Контроллер, предоставляющий информацию
 * по ролям пользователей системы.
 *
 */
@RestController
@Tag(name = "Операции с ролями")
@RequestMapping("/spo-web/api/v1/roles")
public class RoleController {

    @GetMapping
    @Operation(summary = "Получение списка ролей")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<RolesDto> getRoles() {

        // Roles.values() yields the constants in declaration order, so the list keeps that order.
        // Each entry is the constant's getName() value rather than its enum name.
        return ResponseEntity.ok(
                new RolesDto(
                        Arrays.asList(Roles.values()).stream()
                                .map(role -> role.getName())
                                .collect(Collectors.toList())
                )
        );
    }
}
