/*
 * Mutable pair of a one-byte code and a data array. The data starts null and setData stores the
 * given array without copying it, so callers share it. toString prints the data as a bracketed
 * byte list, or null.
 */
package ru.solnovex.spo.dc.licensing.primitives;

import java.util.Arrays;

public class LicensePacket {

    private byte code;
    private byte[] data;

    public LicensePacket(byte code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "LicensePacket{"
               + "code="
               + code
               + ", packet="
               + Arrays.toString(data)
               + "}";
    }

    public byte getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }

    public void setCode(final byte code) {
        this.code = code;
    }

    public void setData(final byte[] data) {
        this.data = data;
    }
}
