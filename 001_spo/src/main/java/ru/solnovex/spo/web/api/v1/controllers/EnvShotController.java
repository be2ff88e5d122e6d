/*
 * Returns, for one event id, descriptors of the files recorded for that event. The event is loaded
 * through EventControlService, EnvShotHelper lists its files, and each file becomes an EnvShotDto
 * with a running index, the event's timestamp, a probed content type and a relative path. An
 * IOException while listing or probing replaces the whole answer with an empty 404 instead of a
 * partial list.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.envshot.EnvShotHelper;
import ru.solnovex.spo.web.api.v1.dto.EnvShotDto;
import ru.solnovex.spo.web.api.v1.dto.EnvShotsDto;

@Slf4j
@RestController
@RequestMapping("/spo-web/api/v1/envshot")
@Tag(name = "Операции с системой видеофиксации")
@AllArgsConstructor
public class EnvShotController {

    private final EnvShotHelper envShotHelper;
    private final EventControlService eventControlService;

    @GetMapping("/{id}")
    @Operation(summary = "Получение списка записей по идентификатору события")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Записи не найдены"),
    })
    public ResponseEntity<EnvShotsDto> getEnvShot(@PathVariable Long id) {
        // Only IOException is mapped to 404; unchecked exceptions from the service or helper are
        // not caught here.
        try {
            return ResponseEntity.ok(
                    new EnvShotsDto(getListEnvShotDto(id))
            );
        } catch (IOException e) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    private List<EnvShotDto> getListEnvShotDto(Long eventId) throws IOException {
        List<EnvShotDto> result = new ArrayList<>();
        // Ids are positions within this one response, starting at 0 for each request, so three
        // files get ids 0, 1 and 2; they are not keys of stored records.
        long id = 0;
        Event event = eventControlService.findById(eventId);
        for (Path path: envShotHelper.getEnvShotFiles(event)){
            // Files.probeContentType may return null when the type cannot be determined, so the
            // content type in an entry can be null.
            result.add(new EnvShotDto(
                    id,
                    event.getTs().getTime(),
                    Files.probeContentType(path),
                    "/" + event.getEnvShotPath() + "/" + path.getFileName()
            ));
            id++;
        }
        return result;
    }
}
