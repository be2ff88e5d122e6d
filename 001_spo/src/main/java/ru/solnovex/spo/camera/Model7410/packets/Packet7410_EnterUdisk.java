/*
 * Prepares the fixed enter-udisk request once in the constructor and judges the reply by its
 * status byte, so parse returns true only when byte 8 equals 1.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_EnterUdisk implements IPacket7410 {
	private ByteBuffer buffer;
	
	public Packet7410_EnterUdisk() {	
		this.buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_ENTER_UDISK.length);
		this.buffer.put(Protocol7410.PACKET_ENTER_UDISK);
	    // flip sets position 0 and the limit to the command length, so whoever takes the buffer
	    // from compile reads the whole command from its start.
	    this.buffer.flip();	
	}
	
	@Override
	public ByteBuffer compile() {
		return this.buffer;
   }

	@Override
	public int replySize() {
		return 8 + 4;
	}

	@Override
	public boolean parse(byte[] bytes) {
		if (null == bytes || bytes.length < 8 + 1) {
			return false;
		}
		return 1 == bytes[8]; // Error (0:fail 1:success)	 
	}
	
}
