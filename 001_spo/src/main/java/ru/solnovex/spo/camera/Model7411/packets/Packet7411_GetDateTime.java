/*
 * Builds the fixed get-date request for the 7411 camera and decodes its 18-byte reply into a
 * DateTimeStruct7411, which getDateTime returns. getDateTime gives null until parse has accepted a
 * reply.
 */
package ru.solnovex.spo.camera.Model7411.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7411.DateTimeStruct7411;
import ru.solnovex.spo.camera.Model7411.IPacket7411;
import ru.solnovex.spo.camera.Model7411.Protocol7411;

public class Packet7411_GetDateTime implements IPacket7411 {

	private ByteBuffer buffer;
	private DateTimeStruct7411 dateTime = null;

	public Packet7411_GetDateTime() {
		buffer = ByteBuffer.allocateDirect(Protocol7411.PACKET_GET_DATE.length);
		buffer.put(Protocol7411.PACKET_GET_DATE);
		// Flipping puts the position at 0 and the limit at the request length, so compile hands
		// out a buffer ready to be read.
		buffer.flip();
	}

	@Override
	public ByteBuffer compile() {
		return buffer;
	}

	@Override
	public int replySize() {
		return 18;
	}

	@Override
	public boolean parse(byte[] result) {
		if(null != result && result.length >= 18) {
			// Bytes 12 to 17 are masked with 0xFF so values above 127 stay positive instead of
			// becoming negative.
			dateTime = new DateTimeStruct7411(result[12] & 0xFF,
					result[13] & 0xFF,
					result[14] & 0xFF,
					result[15] & 0xFF,
					result[16] & 0xFF,
					result[17] & 0xFF);
			return true;
		} else
			return false;
	}

	public DateTimeStruct7411 getDateTime() {
		return dateTime;
	}
}
