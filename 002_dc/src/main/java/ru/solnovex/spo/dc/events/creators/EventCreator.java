/*
 * Contract for turning an Events value and a payload into an Event. Each implementation names the
 * one EventType it serves, and canHoldIt lets a caller pick the implementation whose type matches.
 */
package ru.solnovex.spo.dc.events.creators;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.events.EventType;
import ru.solnovex.spo.dc.events.Events;

public interface EventCreator<T> {

    Event createEvent(Events events, T t);

    EventType getEventsType();

    /**
     * True only when events is non-null, its type equals this creator's type and the payload is
     * non-null.
     */
    default boolean canHoldIt(Events events, Object t) {
        return events != null && events.getType() == getEventsType() && t != null;
    }

    /**
     * Copies only the code, and events must not be null here.
     */
    default Event makeDefaultEvent(Events events) {
        return new Event()
                .setCode(events.getCode());
    }
}
