/*
 * Exposes one HTTP DELETE endpoint that lets an administrator remove the unauthorized eject
 * recorded for a slot number given in the path. Spring routes the request to
 * deleteUnauthorizedEject, which passes the number to the injected service and turns the outcome
 * into a status code with no body: 200 when the service call returns and 500 when it throws.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.services.UnauthorizedEjectService;

@RestController
@RequestMapping("/spo-web/api/v1/ejects")
@Tag(name = "Операции с неавторизованными изъятиями")
public class UnauthorizedEjectController
{
    private static final Logger log = LoggerFactory.getLogger(UnauthorizedEjectController.class);

    private final UnauthorizedEjectService unauthorizedEjectService;

    /**
     * The path segment is bound to slotNumber as a Long, so a non-numeric segment fails conversion
     * before the method body runs. PreAuthorize lets through only callers holding the
     * ADMINISTRATOR role.
     */
    @DeleteMapping(value = "/{slotNumber}")
    @PreAuthorize("hasRole('ADMINISTRATOR')")
    @Operation(summary = "Удаление неавторизованного изъятия")
    @io.swagger.v3.oas.annotations.responses.ApiResponses({
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "200",
                    description = "Успешное действие"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "500",
                    description = "Внутренняя ошибка сервера")
    })
    public ResponseEntity<HttpStatus> deleteUnauthorizedEject(@PathVariable Long slotNumber)
    {
        try
        {
            // Any exception from the service becomes a bare 500, whatever its type, so the client
            // cannot tell one kind of failure from another.
            unauthorizedEjectService.delete(slotNumber);
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception ex)
        {
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    public UnauthorizedEjectController(final UnauthorizedEjectService unauthorizedEjectService)
    {
        this.unauthorizedEjectService = unauthorizedEjectService;
    }
}
