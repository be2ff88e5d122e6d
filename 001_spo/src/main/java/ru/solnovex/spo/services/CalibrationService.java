/*
 * Runs a camera calibration that builds box and slot records in the order cameras are plugged in.
 * startCalibration wipes existing boxes, slots and unauthorized-eject records, stores the chosen
 * box types and sets the shared status to CALIBRATION. Each onCameraInserted call then fills the
 * current box's slots up to its type's orderNum, saving the box on its first camera and moving to
 * the next type when full. The cursor fields are shared between these calls, and reaching the end
 * of the type list returns the status to WORKING with a finish event.
 */
package ru.solnovex.spo.services;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.model.BoxType;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.service.BoxControlService;
import ru.solnovex.spo.crm.service.BoxTypeControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.crm.service.UnauthorizedEjectControlService;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.exceptions.CalibrationException;
import ru.solnovex.spo.exceptions.ServerStatusException;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.version.VersionHandler;

@Service
@RequiredArgsConstructor
public class CalibrationService {

    private final BoxBean boxBean;
    private final LocksService locksBean;
    private final StatusHolder statusHolder;
    private final EventsFactory eventsFactory;
    private final VersionHandler versionHandler;
    private final AlertSoundService alertSoundBean;

    private final BoxControlService boxControlService;
    private final SlotControlService slotControlService;
    private final BoxTypeControlService boxTypeControlService;
    private final UnauthorizedEjectControlService unauthorizedEjectControlService;

    /**
     * Sum of orderNum over the chosen types, forced to 1 in demo mode.
     */
    @Getter
    private int totalCameraCount = 0;
    /**
     * nextBoxNumber indexes boxTypeList, nextNumber counts slots across all boxes, nextNumberInBox
     * counts slots in the current box, and maxNumberInBox is the current type's orderNum.
     */
    @Getter
    private int nextBoxNumber = 0;
    @Getter
    private int nextNumber = 0;
    @Getter
    private int nextNumberInBox = 0;
    @Getter
    private int maxNumberInBox = 0;
    private BoxType nextBoxType = null;
    private List<BoxType> boxTypeList = new ArrayList<>();
    /**
     * Box record for the current type; null until its first camera arrives, and reset when moving
     * on to the next type.
     */
    private Box box = null;

    /**
     * Wipes the partial geometry so an aborted run leaves no boxes or slots; outside CALIBRATION
     * it throws.
     */
    public void abortCalibration() throws CalibrationException {
        if (statusHolder.getSystemStatus() == SystemStatus.CALIBRATION) {
            createEventOnCalibrationAbort();
            statusHolder.setSystemStatus(SystemStatus.WORKING);
            clearGeometry();
        } else {
            throw new CalibrationException("Calibration are not in progress");
        }
    }

    /**
     * Locks are opened before the type list is checked, so an empty list throws
     * CalibrationException after opening them and without changing the status.
     */
    public void startCalibration(List<Long> boxTypesIds) throws CalibrationException, ServerStatusException {
        alertSoundBean.stop();
        checkWorking();
        locksBean.openAllLocks();
        final List<BoxType> boxTypes = findBoxTypesByIds(boxTypesIds);
        validateBoxTypes(boxTypes);
        boxTypeList = boxTypes;
        nextBoxNumber = 0;
        nextNumber = 0;
        nextNumberInBox = 0;
        nextBoxType = boxTypes.get(nextBoxNumber);
        maxNumberInBox = nextBoxType.getOrderNum();
        box = null;
        totalCameraCount = 0;
        if (versionHandler.isDemoMode()) {
            totalCameraCount = 1;
        } else {
            for (BoxType bt : boxTypes) {
                totalCameraCount += bt.getOrderNum();
            }
        }
        // The status is set before clearGeometry, so if every type has orderNum 0 the loop below
        // ends calibration at once with the geometry already cleared.
        statusHolder.setSystemStatus(SystemStatus.CALIBRATION);
        clearGeometry();
        createEventOnCalibrationStart();
        // skip leading box types that hold no cameras
        while (nextBoxType.getOrderNum() == 0) {
            ++nextBoxNumber;
            if (nextBoxNumber >= boxTypeList.size()) {
                statusHolder.setSystemStatus(SystemStatus.WORKING);
                createEventOnCalibrationStop();
                return;
            }
            nextBoxType = boxTypeList.get(nextBoxNumber);
            maxNumberInBox = nextBoxType.getOrderNum();
        }
    }

    /**
     * Ignored outside CALIBRATION, and a camera whose USB source already has a slot is not counted
     * again. With orderNum 2, 0 and 3, two cameras move the index to 1. The zero-capacity type is
     * skipped to index 2, and the fifth camera moves it to 3. That equals the list size, which
     * ends calibration.
     */
    public void onCameraInserted(UsbCamera cam) {
        if (statusHolder.getSystemStatus() != SystemStatus.CALIBRATION) {
            return;
        }
        if (null == box) {
            // The box is saved on the first insertion into it, before the duplicate check below.
            box = boxControlService.saveNextBox(nextBoxNumber, nextBoxType);
        }
        Slot check = slotControlService.findSlot(cam.getUsbSource());
        if (null != check) {
            return;
        }
        updateSlot(cam);
        boxBean.reloadBoxes();
        ++nextNumber;
        ++nextNumberInBox;
        if (nextNumberInBox >= maxNumberInBox) {
            ++nextBoxNumber;
            if (nextBoxNumber >= boxTypeList.size()) {
                statusHolder.setSystemStatus(SystemStatus.WORKING);
                createEventOnCalibrationStop();
            } else {
                nextNumberInBox = 0;
                nextBoxType = boxTypeList.get(nextBoxNumber);
                maxNumberInBox = nextBoxType.getOrderNum();
                box = null;
                // Same zero-capacity skipping as in startCalibration, applied after each box
                // fills.
                while (nextBoxType.getOrderNum() == 0) {
                    ++nextBoxNumber;
                    if (nextBoxNumber >= boxTypeList.size()) {
                        statusHolder.setSystemStatus(SystemStatus.WORKING);
                        createEventOnCalibrationStop();
                        return;
                    }
                    nextBoxType = boxTypeList.get(nextBoxNumber);
                    maxNumberInBox = nextBoxType.getOrderNum();
                }
            }
        }
    }

    public int getTotalBoxCount() {
        return this.boxTypeList.size();
    }

    /**
     * In demo mode only the first id is looked up, so calibration covers a single box type.
     */
    private List<BoxType> findBoxTypesByIds(List<Long> boxTypesIds) {
        List<BoxType> boxTypes = new ArrayList<>();
        for (Long id : boxTypesIds) {
            boxTypes.add(boxTypeControlService.findById(id));
            if (versionHandler.isDemoMode()) {
                break;
            }
        }
        return boxTypes;
    }

    private void validateBoxTypes(List<BoxType> boxTypes) throws CalibrationException {
        if (boxTypes.isEmpty()) {
            throw new CalibrationException("Total box count must be greater than ZERO");
        }
    }

    /**
     * Deletes unauthorized-eject records, then slots, then boxes, and reloads the box bean
     * afterwards.
     */
    private void clearGeometry() {
        unauthorizedEjectControlService.deleteAll();
        slotControlService.deleteAll();
        boxControlService.deleteAll();
        boxBean.reloadBoxes();
    }

    private Slot updateSlot(UsbCamera camera) {
        return slotControlService.updateSlot(camera, nextNumber, nextNumberInBox, box);
    }

    private Event createEventOnCalibrationAbort() {
        return eventsFactory.createEvent(Events.CALIBRATION_ABORTED);
    }

    private Event createEventOnCalibrationStart() {
        return eventsFactory.createEvent(Events.CALIBRATION_STARTED, null, buildComment(boxTypeList.size()));
    }

    private Event createEventOnCalibrationStop() {
        return eventsFactory.createEvent(Events.CALIBRATION_FINISHED, null, buildComment(boxTypeList.size()));
    }

    /**
     * Builds an event comment reading "total boxes: N", where N is the number of chosen types.
     */
    private EventParams buildComment(int boxCount) {
        return EventParams.builder().comment("всего ящиков: " + boxCount).build();
    }

    /**
     * Throws with the current status's error code, so a calibration cannot start while another
     * operation holds the status.
     */
    private void checkWorking() throws ServerStatusException {
        if (statusHolder.getSystemStatus() != SystemStatus.WORKING) {
            throw new ServerStatusException(statusHolder.getSystemStatus().getErrorCode());
        }
    }

}
