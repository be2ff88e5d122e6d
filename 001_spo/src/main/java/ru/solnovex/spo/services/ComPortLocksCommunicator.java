/*
 * Finds, opens and watches a serial-port lock controller, and sends it open-lock commands.
 * detectSerialPort tries either the configured port or each listed port in turn through testPort,
 * which queries the controller, parses its reply and enables automatic state notifications. Once a
 * port is kept, a jssc event listener parses each incoming frame and stores it in currentStates
 * under monitor; getAndClearCurrentStates hands the latest one to the caller. initComPortCheck is
 * meant to be called repeatedly: it keeps, re-detects or closes the port depending on config and
 * on whether a ping write succeeds.
 */
package ru.solnovex.spo.services;

import java.util.Arrays;

import javax.annotation.PreDestroy;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortException;
import jssc.SerialPortList;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.primitives.LockState;
import ru.solnovex.spo.primitives.LockStates;
import ru.solnovex.spo.toolbox.Utils;

@Slf4j
@Service
@RequiredArgsConstructor
public class ComPortLocksCommunicator {
    private final Config config;
    /**
     * Guards currentStates, which the serial event thread writes and the polling caller reads and
     * clears.
     */
    private final Object monitor = new Object();
    private SerialPort port;
    /**
     * Latest parsed frame not yet collected; a newer frame overwrites an unread one, so only the
     * most recent survives.
     */
    private LockStates currentStates;

    private final static int MASK_CLOSED = 0;
    /**
     * Template for the open-lock command; openLock writes the controller id into index 1 and the
     * lock number into indexes 3 and 4 of this same array before each send.
     */
    private final static byte[] PROTO_OPEN_LOCK = new byte[]{-120, 0, 1, 0, 0};
    private final static byte[] PROTO_SET_AUTO_STATE_NOTIFY = new byte[]{-1, -1, -1, -1, -102, -72, 1};
    private final static byte[] PROTO_QUERY_STATE = new byte[]{-1, -1, -1, -1, -102, -79};
    private final static String SKIP_ANSWER = "9BB8";

    /**
     * Returns null when nothing changed (locks enabled with a healthy port, or disabled with no
     * port), otherwise the fresh states from detection or from kill. With locks enabled and a port
     * open, a blank configured port name falls back to the current name, so only a real name
     * mismatch forces a reset.
     */
    public LockStates initComPortCheck() {

        if (config.getSettings().getLocksEnabled()) {
            if (port != null) {
                String forcedPort = config.getSettings().getLocksPort();
                forcedPort = null == forcedPort ? "" : forcedPort.trim();
                if (forcedPort.isEmpty()) {
                    forcedPort = port.getPortName();
                }
                // The port is dropped if it is closed, the ping write fails or the configured name
                // now differs; a later call with port null then re-runs detection.
                if (!port.isOpened() || !pingPort() || !port.getPortName().equals(forcedPort)) {
                    return kill();
                }
            } else if (port == null) {
                log.info("LOCKS is ENABLED");
                return detectSerialPort();
            }
        } else if (null != port) {
            log.info("LOCKS is DISABLED");
            return kill();
        }

        return null;
    }

    /**
     * Returns true only once the caller's lockStates shows the lock as not closed. Those states
     * are not refreshed here; they change only when another thread copies in frames collected from
     * the event listener, so success depends on that polling running.
     */
    public boolean openLock(int num, LockStates lockStates) {

        if (null == port) {
            return false;
        }

        // Numbers 0 to 6 inclusive are accepted; anything else fails before touching the port.
        int LOCK_MASK_MAX_VALUE = 6;

        if (num < 0 || num > LOCK_MASK_MAX_VALUE) {
            return false;
        }

        // This is the static template itself, not a copy, so its contents after a call hold the
        // last controller id and lock number sent.
        byte[] bytes = PROTO_OPEN_LOCK;
        bytes[1] = (byte) lockStates.getControllerId();
        bytes[3] = (byte) num;
        bytes[4] = bytes[3];

        try {
            // Up to 10 attempts with 200 ms between them, so a lock that never reports opening
            // fails after about 2 seconds; a failed write ends the attempts at once.
            for (int j = 0; j < 10; j++) {
                boolean sent = port.writeBytes(bytes);
                if (!sent) {
                    return false;
                }
                Thread.sleep(200);
                if (!lockStates.getState(num).isClosed()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            log.error("LOCKS: failed to open lock {}", num, e);
            return false;
        }
    }

    /**
     * Read and clear happen in one synchronized block, so each frame is returned to at most one
     * caller and later calls return null until a new frame arrives.
     */
    public LockStates getAndClearCurrentStates() {
        LockStates current;
        synchronized (monitor) {
            current = currentStates;
            currentStates = null;
        }
        return current;
    }

    private void updateCurrentStates(LockStates states) {
        synchronized (monitor) {
            currentStates = states;
        }
    }

    /**
     * Also runs on bean shutdown. The port field is cleared even if closing throws, and a new
     * empty LockStates is returned so callers replace their view of the controller.
     */
    @PreDestroy
    private LockStates kill() {
        if (null != port) {
            try {
                try {
                    port.removeEventListener();
                } catch (Exception ignore) {
                }
                port.closePort();
            } catch (SerialPortException e) {
                log.error("LOCKS: error while closing serial port {}, error: {}",
                        port.getPortName(), e.getMessage());
            }
            this.port = null;
        }
        return new LockStates();
    }

    /**
     * Decodes a state frame starting at position: header byte, controller id, two mask bytes,
     * online byte, so five bytes from position must exist. Returns null when the header is not
     * 137.
     */
    private LockStates parseLockStates(String portName, byte[] bytes, int position) {

        final int stateFrameHeader = 137;
        // The mask keeps the byte unsigned, so a raw -119 compares equal to 137.
        int header = bytes[position] & 0xff;

        if (stateFrameHeader != header) {
            return null;
        }

        int id = bytes[position + 1] & 0xff;
        int onlineByte = bytes[position + 4] & 0xff;

        LockStates locks = new LockStates(portName, id, 0 != onlineByte);

        // CLOSED state mask for first 4 locks (2 bits each)
        int firstDataByte = bytes[position + 2];

        // Each lock takes two bits, lowest first, and only 00 means closed. For example mask byte
        // 4 (binary 00000100) gives lock 0 closed, lock 1 not closed, locks 2 and 3 closed. Four
        // shifts use exactly the low 8 bits, so the sign of the unmasked byte does not affect the
        // result.
        for (int i = 0; i < 4; i++) {

            int state = firstDataByte & 3;
            LockState lockState = new LockState(state == MASK_CLOSED, false, false);
            locks.setState(i, lockState);

            firstDataByte >>= 2;
        }

        // CLOSED state mask for last 2 locks (2 bits each)
        int secondDataByte = bytes[position + 3];

        // Locks 4 and 5 come from the low four bits of the second mask byte in the same two-bit
        // format.
        for (int i = 0; i < 2; i++) {

            int state = secondDataByte & 3;
            LockState lockState = new LockState(state == MASK_CLOSED, false, false);
            locks.setState(4 + i, lockState);

            secondDataByte >>= 2;
        }

        return locks;
    }

    /**
     * With no configured port every listed port is tried in order until testPort keeps one; with a
     * configured port only that one is tried. The returned states come from the last port tried,
     * or are null when nothing answered.
     */
    private LockStates detectSerialPort() {
        LockStates lockStates = null;
        String forcedPort = config.getSettings().getLocksPort();
        if (null != forcedPort) {
            forcedPort = forcedPort.trim();
        }
        if (null == forcedPort || forcedPort.isEmpty()) {
            log.info("LOCKS: trying to find automatically");
            String[] portNames = SerialPortList.getPortNames();
            log.info("LOCKS: available ports {}", Arrays.toString(portNames));

            for (String name : portNames) {
                log.info("LOCKS: testing port {}", name);
                lockStates = tryToTestPort(name);
                // testPort assigns the field only on a valid reply, so a non-null port means this
                // candidate was accepted.
                if (null != port) {
                    break;
                }
            }
        } else {
            log.info("LOCKS: expecting serial port: {}", forcedPort);
            lockStates = tryToTestPort(forcedPort);
        }
        if (null != port) {
            // The listener captures this port instance, so events keep reading from it even after
            // the field is reassigned or cleared.
            SerialPort myport = port;
            try {
                port.addEventListener(event -> handleStateEvent(myport, event));
            } catch (SerialPortException e) {
                log.error("LOCKS: error while setting up port {}", port.getPortName(), e);
            }
        } else {
            log.error("LOCKS: no controllers detected");
        }

        return lockStates;
    }

    /**
     * Runs on the jssc event thread. Each received chunk is read whole and parsed from offset 0; a
     * chunk shorter than a full frame throws during parsing and is only logged.
     */
    private void handleStateEvent(SerialPort myport, SerialPortEvent event) {
        if (!myport.isOpened()) {
            log.error("LOCKS: handle state event, port closed ");
            return;
        }
        if (event.isRXCHAR()) {
            if (event.getEventValue() > 0) {
                try {
                    byte[] bytes = myport.readBytes(event.getEventValue());
                    // Replies equal to SKIP_ANSWER are logged at debug level and do not touch
                    // currentStates.
                    if (Utils.bytesToHex(bytes).equals(SKIP_ANSWER)) {
                        log.debug("LOCKS: got states ({}): {}", bytes.length, Utils.bytesToHex(bytes));
                    } else {
                        log.info("LOCKS: got states ({}): {}", bytes.length, Utils.bytesToHex(bytes));
                        // A chunk whose first byte is not the state header parses to null and
                        // clears any pending frame.
                        updateCurrentStates(parseLockStates(event.getPortName(), bytes, 0));
                    }
                } catch (Exception ex) {
                    log.error("LOCKS: failed read bytes", ex);
                }
            }
        }
    }

    private LockStates tryToTestPort(String portName) {
        try {
            return testPort(portName);
        } catch (Exception e) {
            log.error("LOCKS: error while checking port {}", portName, e);
            return null;
        }
    }

    /**
     * Opens the port at 1200 baud, 8 data bits, 1 stop bit, no parity, sends the state query and
     * accepts the port only if a valid reply arrives. On every rejection path the field is left
     * null; on success the port stays open and becomes the active one.
     */
    private LockStates testPort(String name) throws SerialPortException, InterruptedException {

        SerialPort testedPort = new SerialPort(name);
        try {
            testedPort.openPort();
        } catch (Exception e) {
            log.error("LOCKS: unable to open serial port {}, error: {}", name, e.getMessage());
            this.port = null;
            return null;
        }
        testedPort.setParams(
                SerialPort.BAUDRATE_1200,
                SerialPort.DATABITS_8,
                SerialPort.STOPBITS_1,
                SerialPort.PARITY_NONE);

        // Half-second pauses give the device time to settle after opening and to answer after the
        // query.
        Thread.sleep(500);

        // Stale input is drained first so the reply length and header checks see only the answer
        // to this query.
        purgeBytes(testedPort);

        testedPort.writeBytes(PROTO_QUERY_STATE);

        Thread.sleep(500);

        int bytesCount = testedPort.getInputBufferBytesCount();
        // Nine bytes are needed: the two reply bytes checked by validateStateRequest, two more,
        // then a five-byte state frame parsed from offset 4.
        if (bytesCount < 9) {
            log.error("LOCKS: port closed, bad bytes count...");
            testedPort.closePort();
            this.port = null;
            return null;
        }

        byte[] bytes = testedPort.readBytes(bytesCount);
        log.info("LOCKS: RCVD({}): {}", bytes.length, Utils.bytesToHex(bytes));

        if (!validateStateRequest(bytes)) {
            log.error("LOCKS: port closed, bad response...");
            testedPort.closePort();
            this.port = null;
            return null;
        }

        // The state frame inside the reply starts at offset 4, unlike listener frames which are
        // parsed from offset 0.
        LockStates controller = parseLockStates(testedPort.getPortName(), bytes, 4);

        log.info("LOCKS: enabling autonotify feature...");
        // From here the controller pushes state frames on its own, which handleStateEvent picks up
        // once the listener is added.
        testedPort.writeBytes(PROTO_SET_AUTO_STATE_NOTIFY);
        this.port = testedPort;

        return controller;
    }

    private static void purgeBytes(SerialPort port) throws SerialPortException {
        int bytesCount = port.getInputBufferBytesCount();
        if (bytesCount > 0) {
            byte[] bytes = port.readBytes(bytesCount);
            log.info("LOCKS: PURGE({}): {}", bytes.length, Utils.bytesToHex(bytes));
        }
    }

    /**
     * Liveness check by writing the auto-notify command; success only means the write returned
     * true, and no reply is read.
     */
    private boolean pingPort() {
        if (null == port) {
            return false;
        }
        try {
            return port.writeBytes(PROTO_SET_AUTO_STATE_NOTIFY);
        } catch (SerialPortException ex) {
            log.error(ex.toString(), ex);
            return false;
        }
    }

    /**
     * Looks only at the first two bytes, unsigned; testPort has already ensured at least nine are
     * present.
     */
    private boolean validateStateRequest(final byte[] response) {

        return (155 == (response[0] & 0xff) && 177 == (response[1] & 0xff));
    }
}
