/*
 * Sends a fixed request asking the camera to enter udisk mode and reads success from the reply.
 */
package ru.solnovex.spo.camera.Model7411.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7411.IPacket7411;
import ru.solnovex.spo.camera.Model7411.Protocol7411;

/**
 * invite camera to switch into udisk mode.
 */
public class Packet7411_EnterUdisk implements IPacket7411 {

	private ByteBuffer buffer;

	public Packet7411_EnterUdisk(){
		buffer = ByteBuffer.allocateDirect(Protocol7411.PACKET_ENTER_UDISK.length);
		buffer.put(Protocol7411.PACKET_ENTER_UDISK);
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
	public boolean parse(byte[] result) {
		// Success means the reply's ninth byte equals 1; a null or shorter reply counts as
		// failure.
		if(null != result && result.length >= 9)
			return 1 == result[8];
		else
			return false;
	}
}
