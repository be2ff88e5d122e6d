/*
 * Requests the device clock and unpacks six single-byte fields from offset 12 of the reply into a
 * DateTimeStruct7410. getDateTime returns that struct until the next successful parse, and returns
 * null before any parse succeeds.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.DateTimeStruct7410;
import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_GetDateTime implements IPacket7410 {
	private ByteBuffer buffer;
	private DateTimeStruct7410 dateTime = null;
	
	public Packet7410_GetDateTime() {	
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_GET_DATE.length);
		buffer.put(Protocol7410.PACKET_GET_DATE);
		buffer.flip();	
	}
	
	@Override
	public ByteBuffer compile() {
		return buffer;
   }

	@Override
	public int replySize() {
		return 8 + 10;
	}

	@Override
	public boolean parse(byte[] bytes) {
		// Requiring all 18 bytes guarantees that every index read below, up to 17, exists.
		if (null == bytes || bytes.length < 18) {
			return false;
		}
		dateTime = new DateTimeStruct7410(
				bytes[12] & 0xff,
				(bytes[13] & 0xff) - 1,
				bytes[14 ] & 0xff,
				bytes[15 ] & 0xff,
				bytes[16 ] & 0xff,
				bytes[17 ] & 0xff);	
		return true;
	   }

	public DateTimeStruct7410 getDateTime() {
		return dateTime;
	}
	
}
