/*
 * Exports the video-capture files attached to one event. A POST body gives the event id, and the
 * event is looked up through the event service. The envshot helper lists the file paths for that
 * event, and each file is read fully into memory with its content type probed. Each file becomes
 * one DTO carrying a running index and the event's time. An IOException from any file turns the
 * whole reply into 404, so no partial list is ever returned.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedEnvShotDto;
import ru.solnovex.spo.closed.api.v1.dto.ClosedEnvShotsDto;
import ru.solnovex.spo.closed.api.v1.dto.EnvShotExportRequestDto;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.envshot.EnvShotHelper;

@RestController
@Tag(name = "Контроллер системы видеофиксации")
@RequestMapping("/spo/closed/api/v1/envshot")
public class ClosedEnvShotController {

    private static final Logger log = LoggerFactory.getLogger(ClosedEnvShotController.class);
    private final EnvShotHelper envShotHelper;
    private final EventControlService eventControlService;

    @PostMapping
    @Operation(summary = "Получение файлов видеофиксации по идентификатору события")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Успешное действие"),
            @ApiResponse(responseCode = "404", description = "Записи не найдены")
    })
    public ResponseEntity<ClosedEnvShotsDto> getEnvShot(@RequestBody EnvShotExportRequestDto requestDto) {
        try {
            return  ResponseEntity.ok(
                    new ClosedEnvShotsDto(getListClosedEnvShotDto(requestDto.getEventId())));
        } catch (IOException ex) {
            // Fires on the first file that cannot be read or probed; the files already read are
            // dropped. Other exception types are not caught here.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Builds the DTO list in the order the helper yields paths; when the helper yields no paths,
     * the result is an empty list and the caller still answers 200.
     */
    private List<ClosedEnvShotDto> getListClosedEnvShotDto(Long eventId) throws IOException {
        List<ClosedEnvShotDto> list = new ArrayList<>();

        // The local index starts at 0 and rises by one per file, so three files get ids 0, 1 and
        // 2; these ids identify files within this reply only.
        long id = 0;
        Event event = eventControlService.findById(eventId);

        for(Path path : envShotHelper.getEnvShotFiles(event)) {
            list.add(
                    new ClosedEnvShotDto(
                            id,
                            event.getTs().getTime(),
                            Files.probeContentType(path),
                            getFile(path))
            );
            id++;
        }
        return list;
    }

    private byte[] getFile(Path path) throws IOException {
        // The whole file is loaded into a byte array, so the reply's memory use grows with the
        // total size of all files for the event.
        return Files.readAllBytes(path);
    }

    public ClosedEnvShotController(
            final EnvShotHelper envShotHelper,
            final EventControlService eventControlService) {
        this.envShotHelper = envShotHelper;
        this.eventControlService = eventControlService;
    }
}
