/*
 * Builds an Event for a Device. The interface's default event supplies the code from Events, then
 * the device's MAC, name and id are chained on as comment, second comment and device id.
 */
package ru.solnovex.spo.dc.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.events.EventType;
import ru.solnovex.spo.dc.events.Events;

@Component
public class DeviceEventCreator implements EventCreator<Device> {


    @Override
    public Event createEvent(Events events, Device device) {
        return upgradeDefaultEvent(events, device);
    }

    @Override
    public EventType getEventsType() {
        return EventType.DEVICE;
    }

    /**
     * The chain relies on each Event setter returning the same Event. A null device throws
     * NullPointerException here; canHoldIt returns false for a null payload, so checking it first
     * avoids this.
     */
    private Event upgradeDefaultEvent(Events events, Device device) {
        return makeDefaultEvent(events)
                .setComment(device.getMac())
                .setSecondComment(device.getName())
                .setDeviceId(device.getId());
    }
}
