/*
 * Builds display text for a stored Event. The event code's description template is fetched, and
 * each placeholder in replaceData that the template contains is replaced with a value from
 * findReplaceCandidate. Operator, user, camera and file ids are resolved through their services,
 * and slot ids are shifted up by one. Any missing value becomes the ND text.
 */
package ru.solnovex.spo.web.api.v1.ui.text;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.events.Events;

/**
 * Lombok's constructor covers only the four service fields that have no initializer, and Spring
 * injects them; the initialized constants are not parameters.
 */
@Component
@AllArgsConstructor
public class EventsForHumanFactory {

    private final String OPERATOR = "{operator}";
    private final String USER = "{user}";
    private final String CAMERA = "{camera}";
    private final String SLOT = "{slot}";
    private final String COMMENT = "{comment}";
    private final String SECOND_COMMENT = "{secondComment}";
    private final String FILE = "{file}";

    @SuppressWarnings("all")
    private final String ND = "н/д";

    /**
     * Replacement follows this list's order, so text inserted for one placeholder is searched
     * again for the placeholders after it.
     */
    private final List<String> replaceData = Arrays.asList(OPERATOR, USER, CAMERA, SLOT, COMMENT, FILE, SECOND_COMMENT);


    private final UserNameCreator userNameCreator;
    private final UserControlService userControlService;
    private final FileControlService fileControlService;
    private final CameraControlService cameraControlService;

    public String formatEventToHumanReadable(final Event e) {

        String raw = Events.getDescriptionByCode(e.getCode());
        for (String dataForReplace : replaceData) {
            // Placeholders the template lacks are skipped, so their service lookups never run.
            if (raw.contains(dataForReplace)) {
                raw = raw.replace(dataForReplace, findReplaceCandidate(e, dataForReplace));
            }
        }

        return raw;
    }



    private String findReplaceCandidate(final Event e, final String forReplace) {

        // A string switch is possible because these private final String fields are initialized
        // with literals, which makes them compile-time constants; an unknown key comes back
        // unchanged.
        switch (forReplace) {
            case OPERATOR:
                return null == e.getOperatorId() ? ND : userNameCreator.makeFullUserNameOrId(userControlService.findById(e.getOperatorId()));

            case USER:
                return null == e.getUserId() ? ND : userNameCreator.makeFullUserNameOrId(userControlService.findById(e.getUserId()));

            case CAMERA:
                return null == e.getCameraId() ? ND :
                        "№" + e.getCameraId() + "(" + cameraControlService.findById(e.getCameraId()).getUid() + ")";

            case SLOT:
                return null == e.getSlotId() ? ND : getHumanSlotId(e).toString();

            case COMMENT:
                return null == e.getComment() ? ND : e.getComment();

            case SECOND_COMMENT:
                return null == e.getSecondComment() ? ND : e.getSecondComment();

            case FILE:
                // File id 7 renders as "ID=7, " followed by the stored file path.
                return null == e.getFileId() ? ND :
                        "ID=" + e.getFileId() + ", " + fileControlService.findById(e.getFileId()).getPath();

            default:
                return forReplace;
        }
    }

    /**
     * Adds 1 to the stored slot id, so slot 0 displays as 1.
     */
    public Long getHumanSlotId(final Event event) {
        return event.getSlotId() + 1;
    }

}
