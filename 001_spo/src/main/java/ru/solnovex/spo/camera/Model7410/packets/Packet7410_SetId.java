/*
 * Builds the 7410 set-ID request: the Protocol7410.PACKET_SET_ID header followed by a 12-byte
 * ASCII payload of camera ID, underscore and police ID, each left-padded with '0' or cut to width.
 * The constructor fills and flips the buffer once, compile returns that same buffer, and parse
 * checks the reply.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_SetId implements IPacket7410 {
	private ByteBuffer buffer =  ByteBuffer.allocateDirect(  Protocol7410.PACKET_SET_ID.length + 0 + 12);

	public Packet7410_SetId(String camId, String policeId) {
		buffer.put(Protocol7410.PACKET_SET_ID);
		for (int j = 0; j < 0; j++)
			buffer.put((byte) '0');

		if (camId.length() > 5)
			camId = camId.substring(0, 5);

		if (policeId.length() > 6)
			policeId = policeId.substring(0, 6);

		// For example, camId "42" and policeId "1234567" give the payload "00042_123456".
		if (camId.length() < 5) {
			for (int j = 0; j < 5 - camId.length(); j++)
				buffer.put((byte) '0');
		}
		for (int i = 0; i < camId.length(); i++)
			buffer.put((byte) camId.charAt(i));

		for (int j = 0; j < 1; j++)
			buffer.put((byte) '_');

		if (policeId.length() < 6) {
			for (int j = 0; j < 6 - policeId.length(); j++)
				buffer.put((byte) '0');
		}
		for (int i = 0; i < policeId.length(); i++)
			buffer.put((byte) policeId.charAt(i));
		buffer.flip();
	}

	@Override
	public ByteBuffer compile() {
		return buffer;
	}

	@Override
	public int replySize() {
		return 12;
	}

	@Override
	public boolean parse(byte[] bytes) {
		if (null != bytes && bytes.length >= 9) {
			// A null reply, or one shorter than 9 bytes, counts as failure.
			return (1==bytes[8]);// OK
		}
		return false;
	}

}
