/*
 * Builds a bare Event for the SYSTEM type that holds only the code from Events. The payload is
 * ignored.
 */
package ru.solnovex.spo.dc.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.events.EventType;
import ru.solnovex.spo.dc.events.Events;

@Component
public class SystemEventCreator implements EventCreator<Object> {

    @Override
    public Event createEvent(Events events, Object t) {
        return makeDefaultEvent(events);
    }

    /**
     * Drops the inherited null-payload check because createEvent never reads the payload, so a
     * system event is accepted with a null payload.
     */
    @Override
    public boolean canHoldIt(Events events, Object t) {
        return events != null && events.getType() == getEventsType();
    }

    @Override
    public EventType getEventsType() {
        return EventType.SYSTEM;
    }
}
