/*
 * Builds the events list for the API: each event returned by
 * eventsControlServiceImpl.findFromTimeForOneDay(from) becomes an EventDto, and the list is
 * wrapped in one EventsDto in the order the service returned it.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.service.EventsControlServiceImpl;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.web.api.v1.dto.EventDto;
import ru.solnovex.spo.dc.web.api.v1.dto.EventsDto;
import ru.solnovex.spo.dc.web.api.v1.ui.text.EventsForHumanFactory;

@Component
public class EventDtoHelper {
    private final EventsForHumanFactory eventsForHumanFactory;
    private final EventsControlServiceImpl eventsControlServiceImpl;

    /**
     * The value of from is passed to the service unchanged; an empty result gives an EventsDto
     * holding an empty list.
     */
    public EventsDto getEvents(Long from) {
	return new EventsDto(eventsControlServiceImpl.findFromTimeForOneDay(from).stream()
		.map(event -> makeEvent(event)).collect(Collectors.toList()));
    }

    private EventDto makeEvent(Event event) {
	// The tag comes from the event's code through Events.getTagByCode and the message text from
	// eventsForHumanFactory; id, time, device and user ids are copied from the event as they are.
	return new EventDto().setId(event.getId()).setTag(Events.getTagByCode(event.getCode()))
		.setMessage(eventsForHumanFactory.formatEventToHumanReadable(event)).setTime(event.getCreated())
		.setDeviceId(event.getDeviceId()).setUserId(event.getUserId());
    }

    public EventDtoHelper(final EventsForHumanFactory eventsForHumanFactory,
	    final EventsControlServiceImpl eventsControlServiceImpl) {
	this.eventsForHumanFactory = eventsForHumanFactory;
	this.eventsControlServiceImpl = eventsControlServiceImpl;
    }

}
