/*
 * Handles LOCKS-type events with a bare default event and ignores any base object.
 */
package ru.solnovex.spo.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.events.EventType;
import ru.solnovex.spo.events.Events;

@Component
public class LocksEventCreator implements EventCreator<Object> {

    @Override
    public Event createEvent(final Events events, final Object unused) {
        return makeDefaultEvent(events);
    }

    @Override
    public boolean canHoldIt(final Events events, final Object unused) {
        return events != null && events.getType() == getEventsType();
    }

    @Override
    public EventType getEventsType() {
        return EventType.LOCKS;
    }

}
