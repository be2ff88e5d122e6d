/*
 * Returns the events of one day to the data-centre side. A POST body carries a date, and the event
 * service finds the events from that time for one day. Each event is mapped to a flat DTO with its
 * id, time, a tag derived from its code, a flag for attached video capture, and a human-readable
 * message. The list is wrapped in a container DTO and returned with 200.
 */
package ru.solnovex.spo.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceEventDto;
import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceEventsDto;
import ru.solnovex.spo.closed.api.v1.dto.DeviceEventsRequestDto;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.web.api.v1.ui.text.EventsForHumanFactory;

@RestController
@Tag(name = "Контроллер событий для ЦОД")
@RequestMapping("/spo/closed/api/v1/events")
public class ClosedEventsController {

    private static final Logger log = LoggerFactory.getLogger(ClosedEventsController.class);
    private final EventControlService eventControlService;
    private final EventsForHumanFactory eventsForHumanFactory;

    @PostMapping
    @Operation(description = "Получение списка событий по фильтрам")
    @ApiResponse(responseCode = "200", description = "Успешное действие")
    public ResponseEntity<ClosedV1DeviceEventsDto> getEvents(@RequestBody DeviceEventsRequestDto deviceEventsRequestDto) {
        // The day window is chosen entirely inside findFromTimeForOneDay; this method just
        // forwards the request's date unchanged.
        return new ResponseEntity<>(
                getEventsDto(eventControlService.findFromTimeForOneDay(deviceEventsRequestDto.getDate())),
                HttpStatus.OK);
    }

    /**
     * The stream keeps the service's ordering, and an empty event list yields a container with an
     * empty list.
     */
    private ClosedV1DeviceEventsDto getEventsDto(List<Event> events) {
        return new ClosedV1DeviceEventsDto(
                events.stream().map(event -> getEventDto(event)).collect(Collectors.toList())
        );
    }

    /**
     * Each setter returns the DTO, allowing the chain. The tag is looked up from the numeric event
     * code through Events, and the message text is produced by the human-readable formatter for
     * the same event.
     */
    private ClosedV1DeviceEventDto getEventDto(Event e) {
        return new ClosedV1DeviceEventDto().setId(e.getId())
                .setTime(e.getTs().getTime())
                .setTag(Events.getTagByCode(e.getCode()))
                .setHasEnvShot(e.isEnvShot())
                .setMessage(eventsForHumanFactory.formatEventToHumanReadable(e));
    }

    public ClosedEventsController(final EventControlService eventControlService,
                                  final EventsForHumanFactory eventsForHumanFactory) {
        this.eventControlService = eventControlService;
        this.eventsForHumanFactory = eventsForHumanFactory;
    }
}
