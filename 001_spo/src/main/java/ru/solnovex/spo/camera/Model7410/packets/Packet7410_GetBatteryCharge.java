/*
 * Sends the fixed battery-level request and reads the charge from the reply; parse must succeed
 * before getCharge reports anything other than the initial 0.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_GetBatteryCharge implements IPacket7410 {
	private ByteBuffer buffer;
	private int charge = 0;
	
	public Packet7410_GetBatteryCharge() {	
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_GET_BATTERY_LEVEL.length);
		buffer.put(Protocol7410.PACKET_GET_BATTERY_LEVEL);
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
		// A status byte other than 1 leaves charge at its previous value.
		if (1 != bytes[8]) {
			return false;
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.position(12);
		// 100% - 0x64		75% - 0x4b		40% - 0x28	
		charge = buf.get() & 0xff;
		return true;
	   }
	
	public int getCharge() {
		return charge;
	}
	
}
