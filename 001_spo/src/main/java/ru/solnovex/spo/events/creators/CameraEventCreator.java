/*
 * Builds Events for CAMERA-type events from a Camera. Every event carries the camera, user and
 * operator ids. CAMERA_ASSIGN, CAMERA_INSERT, CAMERA_EJECT and CAMERA_UNAUTH_EJECT also record the
 * camera's slot id.
 */
package ru.solnovex.spo.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.events.EventType;
import ru.solnovex.spo.events.Events;

@Component
public class CameraEventCreator implements EventCreator<Camera> {

    @Override
    public Event createEvent(final Events events, final Camera camera) {
        return createEventWithFields(events, camera);
    }

    private Event createEventWithFields(final Events events, final Camera camera) {
        return addMoreFields(events, upgradeDefaultEvent(events, camera), camera);
    }

    private Event upgradeDefaultEvent(final Events events, final Camera camera) {
        return makeDefaultEvent(events)
            .setCameraId(camera.getId())
            .setUserId(camera.getUserId())
            .setOperatorId(camera.getOperatorId());
    }

    private Event addMoreFields(final Events events, final Event event, final Camera camera) {
        // Only the four listed codes set a slot id; every other CAMERA code returns the event
        // without one.
        switch (events) {
            case CAMERA_ASSIGN:
            case CAMERA_INSERT:
            case CAMERA_EJECT:
            case CAMERA_UNAUTH_EJECT: {
                event
                    .setSlotId(camera.getSlotId());
                break;
            }
        }
        return event;
    }

    @Override
    public EventType getEventsType() {
        return EventType.CAMERA;
    }

}
