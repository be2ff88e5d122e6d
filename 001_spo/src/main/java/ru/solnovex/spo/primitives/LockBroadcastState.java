/*
 * Pairs a box number with its lock's closed flag and an associated event.
 */
package ru.solnovex.spo.primitives;

import lombok.AllArgsConstructor;
import lombok.Data;
import ru.solnovex.spo.crm.model.Event;

@Data
@AllArgsConstructor
public class LockBroadcastState {
    private boolean closed;
    private long boxNumber;
    private Event event;
}
