/*
 * Builds an Event for a storage size given as a Long. The size's decimal text is stored as the
 * comment on the default event, so 1024 becomes "1024".
 */
package ru.solnovex.spo.dc.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.events.EventType;
import ru.solnovex.spo.dc.events.Events;

@Component
public class StorageEventCreator implements EventCreator<Long> {

    @Override
    public Event createEvent(Events events, Long storageSize) {
        return upgradeDefaultEvent(events, storageSize);
    }

    @Override
    public EventType getEventsType() {
        return EventType.STORAGE;
    }

    /**
     * Calling toString on a null Long throws NullPointerException, which the null check in
     * canHoldIt rules out.
     */
    private Event upgradeDefaultEvent(Events events, Long storageSize){
       return makeDefaultEvent(events)
                .setComment(storageSize.toString());
    }
}
