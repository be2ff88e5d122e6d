/*
 * Builds the GPS on/off request from the GPS command bytes with the last byte set from the enable
 * flag, and treats a status byte 8 equal to 1 in the reply as success.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_SetGps implements IPacket7410 {
	private ByteBuffer buffer;
	
	public Packet7410_SetGps(boolean enable) {	
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_SET_GPS.length);
		byte[] bytes = Protocol7410.PACKET_SET_GPS;
		bytes[bytes.length - 1] = (byte) (enable ? 1 : 2); // 1: Turn on 2: Turn off
		buffer.put(bytes);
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
		// A null reply, or any reply shorter than 9 bytes, counts as failure.
		return 1 == bytes[8]; // Error (0:fail 1:success)	 
	}
	
}
