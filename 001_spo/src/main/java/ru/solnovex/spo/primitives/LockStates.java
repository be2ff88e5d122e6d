/*
 * Holds the six lock readings of one controller, with its port name, id and connection flag. Both
 * constructors fill every slot at construction. updateFromStates overwrites every field from
 * another instance and shares its LockState objects rather than copying them.
 */
package ru.solnovex.spo.primitives;

import java.util.Arrays;

import lombok.Getter;

public class LockStates {

    private final LockState[] states;

    public static final int MAX_LOCKS = 6;

    @Getter
    private int controllerId;

    @Getter
    private boolean connected;

    @Getter
    private String portName;

    public LockStates() {
        this("", 0, false);
    }


    public LockStates(String portName, int id, boolean connected) {
        this.states = new LockState[MAX_LOCKS];
        this.portName = portName;
        this.connected = connected;
        this.controllerId = id;

        for (int i = 0; i < MAX_LOCKS; i++) {
            states[i] = new LockState();
        }
    }

    /**
     * num must be between 0 and MAX_LOCKS - 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public LockState getState(int num) {
        return states[num];
    }

    public void setState(int num, LockState state) {
        states[num] = state;
    }

    /**
     * Counts the locks whose closed flag is set; for example, three closed out of six gives 3.
     */
    public int getClosedCount() {
        return (int) Arrays.asList(states).stream().filter((lock) -> lock.isClosed()).count();
    }

    public LockStates updateFromStates(LockStates newStates) {

        this.portName = newStates.getPortName();
        this.controllerId = newStates.getControllerId();
        this.connected = newStates.isConnected();

        for (int i = 0; i < MAX_LOCKS; i++) {
            setState(i, newStates.getState(i));
        }

        return this;
    }

    @Override
    public String toString() {
        return "LockStates{states=" + Arrays.toString(states) + ", controllerId=" + controllerId + ", connected="
                + connected + "}";
    }
}
