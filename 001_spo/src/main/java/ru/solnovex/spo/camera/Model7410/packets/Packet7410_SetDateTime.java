/*
 * Builds a set-clock request by appending the compiled bytes of a DateTimeStruct7410, made from
 * the given Date, to the set-date command.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;
import java.util.Date;

import ru.solnovex.spo.camera.Model7410.DateTimeStruct7410;
import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_SetDateTime implements IPacket7410 {
	private ByteBuffer buffer;
	private DateTimeStruct7410 dateTime = null;
	
	public Packet7410_SetDateTime(Date ts) {
		DateTimeStruct7410 dts = new DateTimeStruct7410(ts);
		byte[] compiledDate = dts.compile();
		// The capacity is the command length plus the compiled date length, so the two puts fill
		// it exactly and flip leaves the whole request readable.
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_SET_DATE.length + compiledDate.length);
		buffer.put(Protocol7410.PACKET_SET_DATE);
		buffer.put(compiledDate);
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
		if (null == bytes || bytes.length < 8 + 1) {
			return false;
		}
		return 1 == bytes[8]; // Error (0:fail 1:success)	 
	}

	public DateTimeStruct7410 getDateTime() {
		return dateTime;
	}
	
}
