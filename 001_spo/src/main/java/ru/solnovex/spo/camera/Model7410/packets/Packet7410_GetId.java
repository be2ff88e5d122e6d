/*
 * Requests the device identifier and, when the status byte is 1, decodes five bytes starting at
 * offset 12 into a string kept for getId; id stays null until such a parse.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_GetId implements IPacket7410 {
	private ByteBuffer buffer;
	private String id = null;
	
	public Packet7410_GetId() {	
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_GET_ID.length);
		buffer.put(Protocol7410.PACKET_GET_ID);
		buffer.flip();	
	}
	
	@Override
	public ByteBuffer compile() {
		return buffer;
   }

	@Override
	public int replySize() {
		return 8 + 18;
	}

	@Override
	public boolean parse(byte[] bytes) {
		if (null == bytes || bytes.length < 8 + 1) {
			return false;
		}
		if (1 != bytes[8]) {
			return false;
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.position(12);
		byte[] byteId = new byte[5];
		buf.get(byteId);
		// No charset is given, so the bytes are decoded with the platform default charset.
		id = new String(byteId);
		return true;
	   }
	
	public String getId() {
		return id;
	}
	
}
