/*
 * Contract for a per-type event builder. The default canHoldIt accepts events whose type matches
 * getEventsType and that come with a non-null object, and makeDefaultEvent supplies the shared
 * starting event.
 */
package ru.solnovex.spo.events.creators;

import java.sql.Timestamp;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.events.EventType;
import ru.solnovex.spo.events.Events;

public interface EventCreator<T> {

    Event createEvent(final Events events, final T baseObject);

    EventType getEventsType();

    default boolean canHoldIt(final Events events, final Object t) {
        return events != null
            && events.getType() == getEventsType()
            && t != null;
    }

    default Event makeDefaultEvent(final Events events) {
        // events must be non-null. The timestamp comes from the current system time in
        // milliseconds.
        return new Event()
            .setCode(events.getCode())
            .setTs(new Timestamp(System.currentTimeMillis()));
    }

}
