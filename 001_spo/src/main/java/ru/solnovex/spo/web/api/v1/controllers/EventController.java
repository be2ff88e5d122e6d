/*
 * Lists the events of one day as display-ready DTOs, for callers holding any of three roles. The
 * date parameter is handed to the service as the start of the day, and each returned event is
 * mapped to an EventDto. That DTO carries a tag looked up from the event code, a flag for whether
 * recordings exist, and a text built by EventsForHumanFactory.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.web.api.v1.dto.EventDto;
import ru.solnovex.spo.web.api.v1.dto.EventsDto;
import ru.solnovex.spo.web.api.v1.ui.text.EventsForHumanFactory;

@Tag(name = "Операции с событиями")
@RestController
@RequestMapping("/spo-web/api/v1/events")
@AllArgsConstructor
public class EventController {

    private final EventControlService eventControlService;

    private final EventsForHumanFactory eventsForHumanFactory;

    @GetMapping
    @PreAuthorize("hasAnyRole('ADMINISTRATOR','SENIOR_ANALYST', 'ANALYST')")
    @Operation(summary = "Получение списка событий по дате")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<EventsDto> getEventsForDate(@RequestParam Long date) {
        return ResponseEntity.ok(new EventsDto(getEventsForDay(date)));
    }

    private List<EventDto> getEventsForDay(Long dayStart) {
        return eventControlService.findFromTimeForOneDay(dayStart).stream()
                .map(this::getEventDto)
                .collect(Collectors.toList());
    }

    /**
     * The id set here is the one EnvShotController's /{id} route passes to findById, and
     * hasEnvShot is copied from e.isEnvShot().
     */
    private EventDto getEventDto(Event e) {
        return new EventDto()
                .setId(e.getId())
                .setTime(e.getTs().getTime())
                .setTag(Events.getTagByCode(e.getCode()))
                .setHasEnvShot(e.isEnvShot())
                .setMessage(eventsForHumanFactory.formatEventToHumanReadable(e));
    }
}
