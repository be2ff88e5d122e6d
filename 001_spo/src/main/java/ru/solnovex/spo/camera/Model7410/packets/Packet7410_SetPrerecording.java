/*
 * Builds the command that turns prerecording on or off from a protocol template whose last byte
 * carries the flag, and reads the reply's ninth byte as the acknowledgement.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_SetPrerecording implements IPacket7410 {
	private ByteBuffer buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_SET_PRERECORDING.length);

	public Packet7410_SetPrerecording(boolean on) {
		byte[] data = Protocol7410.PACKET_SET_PRERECORDING;
		data[data.length - 1] = (byte) (on ? 0x1 : 0x0);
		buffer.put(data);
		// Flip makes the buffer readable from position zero.
		buffer.flip();
	}

	@Override
	public ByteBuffer compile() {
		return buffer;
	}

	@Override
	public int replySize() {
		return 13;
	}

	@Override
	public boolean parse(byte[] bytes) {
		if (null != bytes && bytes.length >= 9) {
			// Only a ninth byte of exactly 1 counts as success.
			return (1==bytes[8]);// OK 
		}
		return false;
	}

}
