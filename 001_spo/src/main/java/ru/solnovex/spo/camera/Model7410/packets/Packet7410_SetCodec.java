/*
 * Builds the codec-selection request from the codec command bytes with the final byte chosen by
 * the h264 flag, and checks status byte 8 of the reply.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_SetCodec implements IPacket7410 {
	private ByteBuffer buffer;
	
	public Packet7410_SetCodec(boolean h264) {	
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_SET_CODEC.length);
		byte[] bytes = Protocol7410.PACKET_SET_CODEC;
		bytes[bytes.length - 1] = (byte) (h264 ? 0 : 1); // 0 - 264 // 1 - 265
		buffer.put(bytes);
	    buffer.flip();	
	}
	
	@Override
	public ByteBuffer compile() {
		return buffer;
   }

	/**
	 * parse needs only 9 bytes even though 13 are expected, because it reads just the status byte
	 * at index 8.
	 */
	@Override
	public int replySize() {
		return 8 + 5;
	}

	@Override
	public boolean parse(byte[] bytes) {
		if (null == bytes || bytes.length < 8 + 1) {
			return false;
		}
		return 1 == bytes[8]; // Error (0:fail 1:success)	 
	}
	
}
