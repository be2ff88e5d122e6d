/*
 * Immutable reading of one lock's closed, short-circuit and disconnect flags; the no-argument
 * constructor sets all three to false.
 */
package ru.solnovex.spo.primitives;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class LockState {

    public LockState() {
        this.closed = false;
        this.shortCircuit = false;
        this.disconnect = false;
    }

    private final boolean closed;
    private final boolean shortCircuit;
    private final boolean disconnect;
}
