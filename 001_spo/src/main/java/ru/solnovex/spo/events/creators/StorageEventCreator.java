/*
 * Makes STORAGE-type events whose comment holds the given storage size as text.
 */
package ru.solnovex.spo.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.events.EventType;
import ru.solnovex.spo.events.Events;

@Component
public class StorageEventCreator implements EventCreator<Long> {

    @Override
    public Event createEvent(final Events events, final Long storageSize) {
        return upgradeDefaultEvent(events, storageSize);
    }

    @Override
    public EventType getEventsType() {
        return EventType.STORAGE;
    }

    private Event upgradeDefaultEvent(final Events events, final Long storageSize) {
        // storageSize must be non-null, which the default canHoldIt ensures on the factory path.
        // For example, 1024L becomes the comment "1024".
        return makeDefaultEvent(events)
            .setComment(storageSize.toString());
    }

}
