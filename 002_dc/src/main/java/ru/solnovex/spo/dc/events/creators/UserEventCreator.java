/*
 * Builds an Event for a User by putting the user's id on the default event, which carries the code
 * from Events.
 */
package ru.solnovex.spo.dc.events.creators;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.events.EventType;
import ru.solnovex.spo.dc.events.Events;

@Component
public class UserEventCreator implements EventCreator<User> {


    @Override
    public Event createEvent(Events events, User user) {
        return upgradeDefaultEvent(events, user);
    }

    @Override
    public EventType getEventsType() {
        return EventType.USER;
    }

    /**
     * A null user throws NullPointerException at getId, and the inherited canHoldIt returns false
     * for that case.
     */
    private Event upgradeDefaultEvent(Events events, User user) {
        return makeDefaultEvent(events)
                .setUserId(user.getId());
    }
}
