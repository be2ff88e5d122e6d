/*
 * Mutable holder pairing a one-byte code with a data byte array. Lombok generates its getters and
 * setters.
 */
package ru.solnovex.spo.licensing.primitives;

import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class LicensePacket {

    private byte code;

    private byte[] data;

    /**
     * data stays null until set, and toString then prints "packet=null".
     */
    public LicensePacket(byte code) {

        this.code = code;
    }

    @Override
    public String toString() {
        return "LicensePacket{" +
                "code=" + code +
                ", packet=" + Arrays.toString(data) +
                '}';
    }
}
