/*
 * Builds an Event for an Events value by asking each injected EventCreator in list order, then
 * applies optional EventParams, saves the event through EventControlService and logs it. The three
 * createEvent overloads all lead to the three-argument one. The @DoAfterStart method produces a
 * SYSTEM_STARTED event the same way.
 */
package ru.solnovex.spo.events;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.events.creators.EventCreator;
import ru.solnovex.spo.init.DoAfterStart;

@Service
public class EventsFactory {

    private static final Logger log = LoggerFactory.getLogger(EventsFactory.class);

    /**
     * List order decides which creator wins when several accept the same input: the first one that
     * accepts and returns a non-null event is used.
     */
    private final List<EventCreator> creators;
    private final EventControlService eventControlService;

    public Event createEvent(Events events) {
        return createEvent(events, null, null);
    }

    public Event createEvent(Events events, Object baseObject) {
        return createEvent(events, baseObject, null);
    }

    public Event createEvent(Events events, Object baseObject, EventParams eventParams) {
        Event createdEvent = generateEvent(events, baseObject, eventParams);
        // If no creator accepts the input, generateEvent returns null and this throws
        // NullPointerException, so nothing is saved or logged.
        Objects.requireNonNull(createdEvent);
        eventControlService.save(createdEvent);
        log.info("Created event: {}", createdEvent);
        return createdEvent;
    }

    private Event generateEvent(Events events, Object baseObject, EventParams eventParams) {
        for (EventCreator creator : creators) {
            Event createdEvent = null;
            if (creator.canHoldIt(events, baseObject)) {
                // canHoldIt checks the event type, not the object's class, so baseObject must be
                // of the type that creator expects, or the generic bridge cast throws
                // ClassCastException.
                createdEvent = creator.createEvent(events, baseObject);
            }
            // A creator that accepts but returns null does not end the search; the loop moves on
            // to the next creator.
            if (createdEvent != null) {
                return addEventParams(createdEvent, eventParams);
            }
        }
        return null;
    }

    private Event addEventParams(Event event, EventParams eventParams) {
        // Params are applied after the creator has filled the event, so they come last.
        if (eventParams != null) {
            event.fromEventParams(eventParams);
        }
        return event;
    }

    @DoAfterStart
    public void createSystemStartedEvent() {
        log.info("Events factory started");
        createEvent(Events.SYSTEM_STARTED);
    }

    public EventsFactory(final List<EventCreator> creators, final EventControlService eventControlService) {
        this.creators = creators;
        this.eventControlService = eventControlService;
    }

}
