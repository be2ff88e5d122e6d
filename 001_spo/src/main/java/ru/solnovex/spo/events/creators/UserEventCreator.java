/*
 * Makes USER-type events tagged with the given user's id.
 */
package ru.solnovex.spo.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.events.EventType;
import ru.solnovex.spo.events.Events;

@Component
public class UserEventCreator implements EventCreator<User> {

    @Override
    public Event createEvent(final Events events, final User user) {
        return upgradeDefaultEvent(events, user);
    }

    @Override
    public EventType getEventsType() {
        return EventType.USER;
    }

    private Event upgradeDefaultEvent(final Events events, final User user) {
        // user must be non-null. The default canHoldIt ensures this on the factory path; otherwise
        // getId throws NullPointerException.
        return makeDefaultEvent(events)
            .setUserId(user.getId());
    }

}
