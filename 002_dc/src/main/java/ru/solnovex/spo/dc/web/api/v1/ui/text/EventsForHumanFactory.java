/*
 * Turns a stored CRM event into display text. The event code selects a description template from
 * Events, and each known placeholder in it is replaced with a value from the event. The user's
 * name is looked up through UsersControlService and formatted by UserNameCreator. Missing values
 * become the "н/д" marker.
 */
package ru.solnovex.spo.dc.web.api.v1.ui.text;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.events.Events;

@Component
public class EventsForHumanFactory {
    private final UserNameCreator userNameCreator;
    private final UsersControlService userControlService;

    private final String USER = "{user}";
    private final String FILE = "{file}";
    private final String DEVICE = "{device}";
    private final String COMMENT = "{comment}";
    private final String SECOND_COMMENT = "{secondComment}";
    /**
     * Marker substituted whenever the field behind a placeholder is null.
     */
    private final String ND = "н/д";
    /**
     * Order in which placeholders are substituted; each one is replaced at every occurrence in a
     * single pass.
     */
    private final List<String> replaceData = Arrays.asList(USER, FILE, COMMENT, SECOND_COMMENT, DEVICE);

    public String formatEventToHumanReadable(Event event) {
        String raw = Events.getDescriptionByCode(event.getCode());
        for (String dataForReplace : replaceData) {
            // The contains check skips the user lookup when the template has no {user}.
            if (raw.contains(dataForReplace)) {
                raw = raw.replace(dataForReplace, findReplaceCandidate(event, dataForReplace));
            }
        }
        return raw;
    }

    private String findReplaceCandidate(Event event, String forReplace) {
        switch (forReplace) {
            case USER: {
                return null == event.getUserId() ? ND : userNameCreator.makeFullUserNameOrId(userControlService.findById(event.getUserId()));
            }
            case DEVICE: {
                // The device text comes from the second comment, and is shown only if a device id
                // is also set; if either is null, the marker is used.
                return null == event.getDeviceId() || null == event.getSecondComment() ? ND : event.getSecondComment();
            }
            case COMMENT: {
                return null == event.getComment() ? ND : event.getComment();
            }
            case SECOND_COMMENT: {
                return null == event.getSecondComment() ? ND : event.getSecondComment();
            }
            // Reached only by {file}, so that placeholder is left unchanged in the text.
            default: {
                return forReplace;
            }
        }
    }

    public EventsForHumanFactory(final UserNameCreator userNameCreator, final UsersControlService userControlService) {
        this.userNameCreator = userNameCreator;
        this.userControlService = userControlService;
    }
}
