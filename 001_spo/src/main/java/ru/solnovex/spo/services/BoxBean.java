/*
 * Builds an in-memory map of boxes from the reloaded slots and answers queries over it: which box
 * holds a camera's slot, which boxes have open locks, which slots a box has and how many are free.
 * reloadBoxes runs after start and stores the map in the box control service. The other methods
 * read that map, so until it has run they see no boxes. Lock queries also depend on config
 * settings and on the lock states from the locks service.
 */
package ru.solnovex.spo.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.model.BoxType;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.service.BoxControlService;
import ru.solnovex.spo.crm.service.BoxTypeControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.crm.service.UnauthorizedEjectControlService;
import ru.solnovex.spo.init.DoAfterStart;
import ru.solnovex.spo.primitives.LockState;
import ru.solnovex.spo.primitives.LockStates;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.version.VersionHandler;

@Slf4j
@Component
@AllArgsConstructor
public class BoxBean {

    private final Config config;
    private final LocksService locksService;
    private final VersionHandler versionHandler;

    private final BoxControlService boxControlService;
    private final SlotControlService slotControlService;
    private final BoxTypeControlService boxTypeControlService;
    private final UnauthorizedEjectControlService unauthorizedEjectControlService;

    @DoAfterStart
    public void reloadBoxes() {
        // Groups slots by box number. Only the first slot of each box triggers a box and type
        // lookup; later slots reuse the cached box. For example, slots in boxes 1, 1 and 2 cause
        // two lookups, and box 1 ends up with two slots. Boxes without slots never enter the map.
        final Map<Long, Box> reloadedBoxes = new HashMap<>();
        for (Slot slot : slotControlService.reloadSlots()) {
            Box box;
            if (!reloadedBoxes.containsKey(slot.getBoxNumber())) {
                box = boxControlService.findByBoxNumber(slot.getBoxNumber());
                BoxType boxType = boxTypeControlService.findById(box.getBoxTypeId());
                // The lock number is taken from the box number, so box 3 is matched against lock 3
                // in the lock-state queries.
                box.setLockNum(box.getBoxNumber().intValue())
                        .setName(boxType.getName())
                        .setMatrix(boxType.getMatrix())
                        .setColumns(boxType.getColumns());
                reloadedBoxes.put(box.getBoxNumber(), box);
            } else {
                box = reloadedBoxes.get(slot.getBoxNumber());
            }
            box.addSlot(slot);
        }
        // The whole map is replaced only after every slot has been attached, so readers never get
        // a partly built set of boxes.
        boxControlService.setBoxes(reloadedBoxes);
    }

    public Box findCameraBox(UsbCameraSource usbCameraSource) {
        Slot slot = slotControlService.findSlot(usbCameraSource);
        // Returns null when no slot matches the camera, or when the box map has no entry for that
        // slot's box number.
        if (null != slot) {
            return boxControlService.getBoxes().get(slot.getBoxNumber());
        }
        return null;
    }

    public List<Box> getUnclosedBoxes() {
        final List<Box> unclosedBoxes = new ArrayList<>();
        final Collection<Box> boxes = boxControlService.getBoxes().values();
        // With locks disabled, every box is reported as unclosed.
        if (!isLocksEnabled()) {
            return boxes.stream().toList();
        }
        final LockStates lockStates = locksService.getLockStates();
        for (Box box : boxes) {
            LockState lock = lockStates.getState(box.getLockNum());
            // A box with no lock state is treated as closed here, whereas hasUnclosedBoxes treats
            // it as open.
            if(lock == null || lock.isClosed()) {
                continue;
            }
            unclosedBoxes.add(box);
        }
        return unclosedBoxes;
    }

    public boolean hasUnclosedBoxes() {
        final boolean preventTake = config.getSettings().getLocksPreventCameraTakeWhenOpened();
        // Returns true only when locks are enabled and the prevent-take setting is on; otherwise
        // it is always false.
        if (isLocksEnabled() && preventTake) {
            final LockStates ctl = locksService.getLockStates();
            for (Box box : boxControlService.getBoxes().values()) {
                final LockState lock = ctl.getState(box.getLockNum());
                // A missing lock state counts as unclosed, so taking a camera stays blocked until
                // the lock reports.
                if (null == lock) {
                    log.error("LOCKS: hasUnclosedBoxes: no lock {} for box {}", box.getLockNum(), box.getBoxNumber());
                    return true;
                }
                if (!lock.isClosed()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public Set<Slot> getBoxSlots(long boxNumber) {
        final Set<Slot> boxSlots = new HashSet<>();
        for (Slot slot : slotControlService.getSlots().values()) {
            if (boxNumber != slot.getBoxNumber()) {
                continue;
            }
            boxSlots.add(slot);
            // In demo mode at most one slot is returned: the first matching slot in the map's
            // iteration order.
            if (versionHandler.isDemoMode()) {
                break;
            }
        }
        return boxSlots;
    }

    public int getFreeSlotsInBox(Box box) {
        int freeCount = 0;
        for (Slot slot : box.getSlots()) {
            if (null == slot) {
                continue;
            }
            if (null != slot.getInsertedCameraUid()) {
                continue;
            }
            if (slot.isDisabled()) {
                continue;
            }
            // With unauthorized-eject control on, a slot that has a record in that service is not
            // counted as free.
            if (config.getSettings().getUnauthorizedEjectControlEnabled()
                    && unauthorizedEjectControlService.findBySlotNumber(slot.getSlotNumber()) != null) {
                continue;
            }
            ++freeCount;
        }
        return freeCount;
    }

    private boolean isLocksEnabled() {
        return config.getSettings().getLocksEnabled();
    }
}
