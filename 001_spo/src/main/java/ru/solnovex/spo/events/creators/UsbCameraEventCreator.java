/*
 * Builds USB_CAMERA-type events from a UsbCamera that may be null or only partly filled. The
 * default event picks up a slot id and a camera id where they exist. ERR_COPY_FAIL,
 * ERR_DELETE_FAIL, ERR_FORMAT_START and ERR_FORMAT_FINISH also get the linked camera's operator
 * and user ids. canHoldIt skips the object test, so these events are accepted without an object.
 */
package ru.solnovex.spo.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.events.EventType;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;

@Component
public class UsbCameraEventCreator implements EventCreator<UsbCamera> {

    @Override
    public Event createEvent(final Events events, final UsbCamera camera) {
        return createEventWithFields(events, camera);
    }

    @Override
    public EventType getEventsType() {
        return EventType.USB_CAMERA;
    }

    @Override
    public boolean canHoldIt(Events events, Object unused) {
        return events != null && events.getType() == getEventsType();
    }

    private Event createEventWithFields(
            final Events events,
            final UsbCamera camera
    ) {
        return addMoreFields(events, upgradeDefaultEvent(events, camera), camera);
    }

    private Event upgradeDefaultEvent(
            final Events events,
            final UsbCamera camera
    ) {
        Event event = makeDefaultEvent(events);
        // camera can be null here because this creator's canHoldIt does not test it, so each level
        // is checked before any id is read.
        if (camera != null) {
            UsbCameraSource source = camera.getUsbSource();
            if (null != source) {
                event.setSlotId(source.getId());
            }

            // The linked Camera's slot is set after the USB source id, so it overwrites it. Source
            // id 3 with camera slot 5 gives slot 5, while source id 3 with no camera keeps 3.
            Camera cam = camera.getCamera();
            if (null != cam) {
                event.setCameraId(cam.getId());
                event.setSlotId(cam.getSlotId());
            }
        }
        return event;
    }

    private Event addMoreFields(
            final Events events,
            final Event event,
            final UsbCamera camera
    ) {
        // Any code outside these four leaves only the ids set by upgradeDefaultEvent.
        switch (events) {
            case ERR_COPY_FAIL:
            case ERR_DELETE_FAIL:
            case ERR_FORMAT_START:
            case ERR_FORMAT_FINISH: {
                // Operator and user ids come only from a linked Camera; without one, the event
                // keeps the defaults.
                Camera cam = camera != null ? camera.getCamera() : null;
                if (null != cam) {
                    event.setOperatorId(cam.getOperatorId());
                    event.setUserId(cam.getUserId());
                }
                break;
            }
        }
        return event;
    }

}
