/*
 * Builds a request that sets the camera clock: the fixed header from Protocol7411 is followed by
 * the date as encoded by DateTimeStruct7411, and the reply's ninth byte reports success.
 */
package ru.solnovex.spo.camera.Model7411.packets;

import java.nio.ByteBuffer;
import java.util.Date;

import ru.solnovex.spo.camera.Model7411.DateTimeStruct7411;
import ru.solnovex.spo.camera.Model7411.IPacket7411;
import ru.solnovex.spo.camera.Model7411.Protocol7411;

public class Packet7411_SetDateTime implements IPacket7411 {

	private ByteBuffer buffer;
	private DateTimeStruct7411 dateTime = null;

	public Packet7411_SetDateTime(Date ts) {
		DateTimeStruct7411 dts = new DateTimeStruct7411(ts);
		byte[] compiledDate = dts.compile();
		// The buffer size is exactly header plus encoded date, so both puts fill it and flip
		// leaves the limit at the total length.
		buffer = ByteBuffer.allocateDirect(Protocol7411.PACKET_SET_DATE.length + compiledDate.length);
		buffer.put(Protocol7411.PACKET_SET_DATE);
		buffer.put(compiledDate);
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
		if(null != result && result.length >= 9)
			return 1 == result[8];
		else
			return false;
	}

	public DateTimeStruct7411 getDateTime() {
		return dateTime;
	}
}
