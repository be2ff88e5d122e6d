/*
 * Requests the camera identifier with a fixed packet and, when the reply's status byte equals 1,
 * keeps five bytes of the reply as a string that getId returns afterwards.
 */
package ru.solnovex.spo.camera.Model7411.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7411.IPacket7411;
import ru.solnovex.spo.camera.Model7411.Protocol7411;

public class Packet7411_GetId implements IPacket7411 {

	private ByteBuffer buffer;
	private String id = null;

	public Packet7411_GetId() {
		buffer = ByteBuffer.allocateDirect(Protocol7411.PACKET_GET_ID.length);
		buffer.put(Protocol7411.PACKET_GET_ID);
		buffer.flip();
	}

	@Override
	public ByteBuffer compile() {
		return buffer;
	}

	@Override
	public int replySize() {
		return 26;
	}

	@Override
	public boolean parse(byte[] result) {
		if(null != result && result.length >= 9) {
			if(1 != result[8])
				return false;
			ByteBuffer buf = ByteBuffer.wrap(result);
			// The identifier occupies reply bytes 14 to 18; the String is built with the platform
			// default charset.
			buf.position(14);
			byte[] id = new byte[5];
			buf.get(id);
			this.id = new String(id);
			return true;
		} else
			return false;
	}

	public String getId(){
		return id;
	}
}
