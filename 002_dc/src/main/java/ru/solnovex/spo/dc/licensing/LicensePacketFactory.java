/*
 * Encodes and decodes license packets: a one-byte code, a length, then that many data bytes. A
 * length below 65535 is a little-endian two-byte short. Otherwise the short 0xFFFF is followed by
 * a little-endian four-byte int. readPacket and compileToByteArray mirror each other over streams,
 * and parseContent unpacks a packet's data into expiry time, owner name and activation time. The
 * two make methods build the request-key and send-sign packets from a Key, and I/O failures are
 * logged and turned into null or an empty array instead of being thrown.
 */
package ru.solnovex.spo.dc.licensing;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solnovex.spo.dc.licensing.primitives.Key;
import ru.solnovex.spo.dc.licensing.primitives.LicensePacket;
import ru.solnovex.spo.dc.licensing.primitives.LicensePacketContent;

public class LicensePacketFactory {
	private static final Logger log = LoggerFactory.getLogger(LicensePacketFactory.class);
	private static final byte LPC_ROOT_SEND_SIGN = (byte) 0x20;

	private static final byte LPC_ROOT_REQUEST_KEY = (byte) 0x10;

	static LicensePacket readPacket(DataInputStream in) {
		if (null == in)
			return null;
		try {
			byte code = in.readByte();
			LicensePacket packet = new LicensePacket(code);
			int length = readLength(in);
			// A zero length leaves the packet's data unset, and readFully throws at end of stream,
			// which is logged and yields null.
			if (length > 0) {
				packet.setData(new byte[length]);
				in.readFully(packet.getData());
			}
			return packet;
		} catch (Exception e) {
			log.error(e.toString(), e);
		}
		return null;
	}

	static byte[] compileToByteArray(LicensePacket packet) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			out.writeByte(packet.getCode());
			byte[] data = packet.getData();
			if (null == data || 0 == data.length) {
				out.writeShort(0);
			} else if (data.length < 65535) {
				// DataOutputStream writes big-endian, so reversing the bytes puts the length on
				// the wire little-endian; for example, length 300 (0x012C) goes out as 2C 01.
				out.writeShort(Short.reverseBytes((short) data.length));
			} else {
				// 0xFFFF marker followed by the little endian int length
				out.writeShort(0xFFFF);
				out.writeInt(Integer.reverseBytes(data.length));
			}
			out.write(data);
			return baos.toByteArray();
		} catch (Exception e) {
			log.error(e.toString(), e);
		}
		return new byte[0];
	}

	static LicensePacketContent parseContent(byte[] data) throws UnsupportedEncodingException {
		// The data layout is four-byte seconds, a length, that many UTF-8 name bytes, then
		// four-byte seconds, all little-endian, and data that runs short throws from the buffer.
		ByteBuffer buff = ByteBuffer.wrap(data);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		Timestamp expireAt = readTime(buff);
		int length = readLength(buff);
		byte[] bytes = new byte[length];
		buff.get(bytes);
		String ownerName = new String(bytes, StandardCharsets.UTF_8);
		Timestamp activatedAt = readTime(buff);
		return new LicensePacketContent(expireAt, activatedAt, ownerName);
	}

	static LicensePacket makeRootRequestKeyPacket(Key key) {
		LicensePacket packet = new LicensePacket(LPC_ROOT_REQUEST_KEY);
		try {
			// If windows-1251 is not supported, the error is logged and the packet is returned
			// without data.
			packet.setData(key.getOwnerAddress().getBytes("windows-1251"));
		} catch (UnsupportedEncodingException ex) {
			log.error(ex.toString(), ex);
		}
		return packet;
	}

	static LicensePacket makeRootSendSignPacket(Key key, LicensePacket lp) throws NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeyException, SignatureException {
		LicensePacket packet = new LicensePacket(LPC_ROOT_SEND_SIGN);
		// The signature is computed over the given packet's data and becomes the whole data of the
		// reply.
		byte[] sign = key.signPacket(lp.getData());
		packet.setData(sign);
		return packet;
	}

	private static int readLength(ByteBuffer buffer) {
		// Masking turns the signed short into 0..65535; bytes FF FF read as -1 become 65535, which
		// selects the following int length.
		int length = buffer.getShort() & 0xFFFF;
		if (65535 == length)
			length = buffer.getInt();
		return length;
	}

	private static int readLength(DataInputStream in) throws IOException {
		int length = Short.reverseBytes(in.readShort()) & 0xFFFF;
		if (65535 == length)
			length = Integer.reverseBytes(in.readInt());
		return length;
	}

	private static Timestamp readTime(ByteBuffer buffer) {
		// Seconds are multiplied in long arithmetic, so 3,000,000 seconds becomes 3,000,000,000 ms
		// without overflowing int.
		long time = buffer.getInt(); // seconds
		return new Timestamp(time * 1000L);
	}
}
