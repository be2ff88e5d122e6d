/*
 * Immutable USB vendor and product id pair, stored as Java shorts, which are signed.
 */
package ru.solnovex.spo.primitives;

import lombok.Getter;

@Getter
public class UsbVidPid {
    private final short vid;
    private final short pid;

    public UsbVidPid(short vid, short pid) {
        this.vid = vid;
        this.pid = pid;
    }
}
