/*
 * Builds an Event for a MediaFile. The default event carrying the code from Events gets the file
 * path as comment and the device name as second comment. Unlike the device creator, it sets no
 * device id.
 */
package ru.solnovex.spo.dc.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.events.EventType;
import ru.solnovex.spo.dc.events.Events;

@Component
public class FileEventCreator implements EventCreator<MediaFile> {

    @Override
    public Event createEvent(Events events, MediaFile mediaFile) {
        return upgradeDefaultEvent(events, mediaFile);
    }

    @Override
    public EventType getEventsType() {
        return EventType.FILE;
    }

    /**
     * A null mediaFile throws NullPointerException here, and the inherited canHoldIt rejects null
     * payloads.
     */
    private Event upgradeDefaultEvent(Events events, MediaFile mediaFile) {
        return makeDefaultEvent(events)
                .setComment(mediaFile.getPath())
                .setSecondComment(mediaFile.getDeviceName());
    }
}
