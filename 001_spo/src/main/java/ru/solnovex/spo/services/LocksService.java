/*
 * Keeps the application's view of the lock controller and turns changes in it into events. Polled
 * snapshots from ComPortLocksCommunicator are compared with the stored lockStates, producing
 * online/offline events and, for each lock that changed between closed and open and has a box, a
 * box event with a broadcast record; the stored view is then overwritten with the new snapshot.
 * Open requests first check that this view says the controller is connected, then delegate to the
 * communicator, which watches the same lockStates object for the opening to be confirmed.
 */
package ru.solnovex.spo.services;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.service.BoxControlService;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.exceptions.BoxNotFoundException;
import ru.solnovex.spo.exceptions.OpenCameraLockException;
import ru.solnovex.spo.primitives.LockBroadcastState;
import ru.solnovex.spo.primitives.LockState;
import ru.solnovex.spo.primitives.LockStates;

@RequiredArgsConstructor
@Service
@Slf4j
public class LocksService {

    private final Config config;
    private final EventsFactory eventsFactory;
    private final BoxControlService boxControlService;
    private final ComPortLocksCommunicator comPortLocksCommunicator;
    @Getter
    private final LockStates lockStates = new LockStates();

    /**
     * Stops at the first lock that fails to open, leaving later locks untouched.
     */
    public boolean openAllLocks() {
        for (int i = 0; i < LockStates.MAX_LOCKS; i++) {
            if (!openLock(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws BoxNotFoundException when the cached box is missing instead of returning false.
     */
    public boolean openLockByBoxNumber(Long boxNumber) {
        Box box = boxControlService.findBoxInCache(boxNumber);
        if (null == box) {
            throw new BoxNotFoundException(boxNumber);
        }
        return openLock(box.getLockNum());
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void checkSerialPort() {
        init();
    }

    /**
     * Returns an empty list when no new frame arrived since the last call. Differences are
     * computed before updateFromStates, because after it old and new would match.
     */
    public List<LockBroadcastState> checkCurrentState() {
        LockStates newLockStates = comPortLocksCommunicator.getAndClearCurrentStates();
        List<LockBroadcastState> states = new ArrayList<>();
        if (null != newLockStates) {
            states.addAll(broadcastStates(lockStates, newLockStates));
            lockStates.updateFromStates(newLockStates);
            printController();
        }

        return states;
    }

    /**
     * Does nothing when locks are disabled in settings; otherwise a failed open becomes an
     * OpenCameraLockException.
     */
    public void unlockBox(Box freeBox) throws OpenCameraLockException {
        if (config.getSettings().getLocksEnabled()) {
            int cameraLock = freeBox.getLockNum();
            log.info("LOCKS: trying to open lock {} of box {}", cameraLock, freeBox.getBoxNumber());
            boolean lockOpened = openLock(cameraLock);
            if (!lockOpened) {
                log.error("LOCKS: ERROR! Unable to open lock: {} of box {}", cameraLock, freeBox.getBoxNumber());
                throw new OpenCameraLockException("Unable to open lock: " + cameraLock + " of box " + freeBox.getBoxNumber());
            } else {
                log.info("LOCKS: lock {} of box {} successfully opened", cameraLock, freeBox.getBoxNumber());
            }
        }
    }

    /**
     * A null result means the port check found nothing to change, so the stored view and events
     * are left alone.
     */
    private void init() {
        LockStates newLockStates = comPortLocksCommunicator.initComPortCheck();
        if (newLockStates != null) {
            broadcastOnlineState(lockStates, newLockStates);
            lockStates.updateFromStates(newLockStates);
            printController();
        }
    }

    /**
     * A disconnected view fails immediately without writing to the port.
     */
    private boolean openLock(int num) {
        if (!lockStates.isConnected()) {
            return false;
        }

        return comPortLocksCommunicator.openLock(num, lockStates);
    }
    private List<LockBroadcastState> broadcastStates(LockStates oldCtl, LockStates newCtl) {

        broadcastOnlineState(oldCtl, newCtl);

        final List<LockBroadcastState> states = new ArrayList<>();

        for (int i = 0; i < LockStates.MAX_LOCKS; i++) {
            LockState oldState = oldCtl.getState(i);
            LockState newState = newCtl.getState(i);

            // Three-way result: true for open to closed, false for closed to open, null when
            // unchanged, which produces no event.
            final Boolean closed;
            if (!oldState.isClosed() && newState.isClosed()) {
                closed = true;
            } else if (oldState.isClosed() && !newState.isClosed()) {
                closed = false;
            } else {
                closed = null;
            }

            if (closed != null) {
                Box box = boxControlService.findBoxByLockNum(i);
                // Locks with no box assigned change state silently.
                if (null != box) {
                    long boxNumber = box.getBoxNumber();
                    Event event = createEventOnLockStateChange(closed, boxNumber);
                    states.add(new LockBroadcastState(closed, boxNumber, event));
                }
            }
        }
        return states;
    }

    /**
     * Only a change in connection produces an event; staying online or offline does nothing.
     */
    private void broadcastOnlineState(LockStates oldCtl, LockStates newCtl) {
        if (oldCtl.isConnected() && !newCtl.isConnected()) {
            createEventOnControllerOffline();

        } else if (!oldCtl.isConnected() && newCtl.isConnected()) {
            createEventOnControllerOnline();
        }
    }

    private Event createEventOnControllerOffline() {
        return eventsFactory.createEvent(Events.LOCK_CONTROLLER_OFFLINE);
    }

    private Event createEventOnControllerOnline() {
        return eventsFactory.createEvent(Events.LOCK_CONTROLLER_ONLINE);
    }

    /**
     * The event comment carries the box number plus one, so box 0 is reported as 1.
     */
    private Event createEventOnLockStateChange(boolean isClosed, Long boxNumber) {
        return eventsFactory.createEvent(isClosed ? Events.BOX_CLOSED : Events.BOX_OPENED, null, makeLockStateEventParams(isClosed, boxNumber + 1));
    }

    private EventParams makeLockStateEventParams(boolean isClosed, Long boxNumber) {
        return EventParams
                .builder()
                .comment(String.valueOf(boxNumber))
                .envShot(isClosed ? null : config.getSettings().getEnvControlEnabled())
                .build();
    }

    private void printController() {
        log.info("LOCKS: controller id: {}, {}", lockStates.getControllerId(), lockStates.isConnected() ? "online" : "OFFLINE!");
        for (int i = 0; i < LockStates.MAX_LOCKS; i++) {
            log.info("LOCKS: num {}: {}", i, lockStates.getState(i));
        }
    }
}
