/*
 * Turns a CamFile into an Event for CAM_FILE-type events. The default event gets the file id, and
 * ERR_GPS_TRACK_EXTRACTION_FAIL also gets the file's user and camera ids.
 */
package ru.solnovex.spo.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.events.EventType;
import ru.solnovex.spo.events.Events;

@Component
public class CamFileEventCreator implements EventCreator<CamFile> {

    @Override
    public Event createEvent(final Events events, final CamFile camFile) {
        return createEventWithFields(events, camFile);
    }

    @Override
    public EventType getEventsType() {
        return EventType.CAM_FILE;
    }

    private Event createEventWithFields(final Events events, final CamFile camFile) {
        return addMoreFields(events, upgradeDefaultEvent(events, camFile), camFile);
    }

    private Event upgradeDefaultEvent(final Events events, final CamFile camFile) {
        return makeDefaultEvent(events)
            .setFileId(camFile.getId());
    }

    private Event addMoreFields(final Events events, final Event event, final CamFile camFile) {
        // Any other code falls through the switch and leaves the event as it is. On the factory
        // path, canHoldIt has already rejected a null events and a null camFile.
        switch (events) {
            case ERR_GPS_TRACK_EXTRACTION_FAIL: {
                event
                    .setUserId(camFile.getUserId())
                    .setCameraId(camFile.getCameraId());
                break;
            }
        }
        return event;
    }

}
