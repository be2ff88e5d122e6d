/*
 * Requests the camera's video resolution with a fixed request copied once from Protocol7410 and
 * keeps the resolution code found in a successful reply.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_GetResolution implements IPacket7410 {
	private ByteBuffer buffer;
	private int resolution = 0;
	
	public Packet7410_GetResolution() {	
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_GET_RESOLUTION.length);
		buffer.put(Protocol7410.PACKET_GET_RESOLUTION);
		// Flipping sets the limit to the request length and the position to zero, so compile can
		// return the buffer ready to send.
		buffer.flip();	
	}
	
	@Override
	public ByteBuffer compile() {
		return buffer;
   }

	@Override
	public int replySize() {
		return 8 + 5;
	}

	@Override
	public boolean parse(byte[] bytes) {
		if (null == bytes || bytes.length < 8 + 1) {
			return false;
		}
		// Byte 8 carries the status and must be 1. The code is then read from byte 12 as an
		// unsigned value.
		if (1 != bytes[8]) {
			return false;
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.position(12);
		// 0x00：480P    0x01：720P     0x02：1080P
		resolution = buf.get() & 0xff;
		return true;
	   }
	
	public int getResolution() {
		return resolution;
	}
	
}
