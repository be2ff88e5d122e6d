/*
 * Encodes and decodes the packets of the license-server protocol: a one-byte code, a little-endian
 * 16-bit length with 0xFFFF as an escape to a 32-bit length, and then the payload.
 * LicenseServerWire builds outgoing packets with the make methods, serializes them with
 * compileToByteArray, reads replies with readPacket and decodes the final reply's payload with
 * parseContent. Read and write failures are logged and turned into null or an empty array rather
 * than thrown.
 */
package ru.solnovex.spo.licensing;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solnovex.spo.licensing.primitives.LicensePacket;
import ru.solnovex.spo.licensing.primitives.LicensePacketContent;

public class LicensePacketFactory {

    private static final Logger log = LoggerFactory.getLogger(LicensePacketFactory.class);

    /**
     * Посылка подписи
     */
    private static final byte LPC_ROOT_SEND_SIGN = 0x20;  // 32
    /**
     * Посылка MAC адреса системы
     */
    private static final byte LPC_ROOT_REQUEST_KEY = 0x10;  // 16

    private static final String WINDOWS_1251 = "windows-1251";

    /**
     * A null stream yields null, and any failure while reading yields null too, such as end of
     * stream or a socket timeout, so callers must treat null as "no answer".
     */
    static LicensePacket readPacket(DataInputStream in) {
        if (null == in) {
            return null;
        }

        try {
            byte code = in.readByte();
            LicensePacket packet = new LicensePacket(code);
            // DataInputStream reads big-endian, so reverseBytes turns the wire's little-endian
            // length into a number: bytes 05 01 give 0x0501, which reverses to 0x0105 = 261, and
            // the mask keeps it unsigned.
            int length = (int) Short.reverseBytes(in.readShort()) & 0xFFFF;
            if (0xFFFF == length) {
                length = Integer.reverseBytes(in.readInt());
            }
            // A zero length reads no payload, and setData is not called.
            if (length > 0) {
                packet.setData(new byte[length]);
                in.readFully(packet.getData());
            }
            return packet;
        } catch (Exception e) {
            log.error("", e);
        }

        return null;
    }

    /**
     * For a non-empty payload shorter than 0xFFFF bytes, 300 bytes (0x012C) is written as
     * reverseBytes(0x012C) = 0x2C01, so the stream gets 2C 01, the little-endian form readPacket
     * expects.
     */
    static byte[] compileToByteArray(LicensePacket packet) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            out.writeByte(packet.getCode());

            byte[] data = packet.getData();

            if (null == data || 0 == data.length) {
                out.writeShort(0);
            } else if (data.length < 0xFFFF) {
                out.writeShort(Short.reverseBytes((short) data.length));
            } else {
                out.writeInt(Integer.reverseBytes(data.length));
            }

            if (null != data) {
                out.write(data);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            log.error("", e);
        }

        return new byte[0];
    }

    /**
     * The payload holds the expiry in seconds (4 bytes), the owner-name length with the same
     * 0xFFFF escape as packets, the UTF-8 owner name and the activation time in seconds, all
     * little-endian. A short payload makes a ByteBuffer get throw an unchecked
     * BufferUnderflowException.
     */
    static LicensePacketContent parseContent(byte[] data) throws UnsupportedEncodingException {
        ByteBuffer buff = ByteBuffer.wrap(data);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        /* EXPIRE */
        Date expireAt = new Date(buff.getInt() * 1000L);
        int length = (int) buff.getShort() & 0xFFFF;
        if (0xFFFF == length) {
            length = buff.getInt();
        }
        byte[] bytes = new byte[length];
        buff.get(bytes);
        String ownerName = new String(bytes, StandardCharsets.UTF_8);

        Date activatedAt = new Date(buff.getInt() * 1000L);

        return new LicensePacketContent(expireAt, activatedAt, ownerName);
    }

    /**
     * The MAC string is encoded as windows-1251. If that charset is unavailable, the error is only
     * logged and the packet is returned without setData having been called.
     */
    static LicensePacket makeRootRequestKeyPacket(String mac) {
        LicensePacket packet = new LicensePacket(LPC_ROOT_REQUEST_KEY);
        try {
            packet.setData(mac.getBytes(WINDOWS_1251));
        } catch (UnsupportedEncodingException ex) {
            log.error("", ex);
        }
        return packet;
    }

    static LicensePacket makeRootSendSignPacket(byte[] sign) {
        LicensePacket packet = new LicensePacket(LPC_ROOT_SEND_SIGN);
        packet.setData(sign);
        return packet;
    }
}
