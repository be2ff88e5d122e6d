/*
 * Builds a 7411 set-ID request whose body is fixed-width text: a run of '0' characters, the device
 * ID, a run of '_' separators, then the second ID. Each ID is cut or left-padded with '0' to its
 * own field width. The reply is judged like login, by a 1 in byte 8.
 */
package ru.solnovex.spo.camera.Model7411.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7411.IPacket7411;
import ru.solnovex.spo.camera.Model7411.Protocol7411;

public class Packet7411_SetId implements IPacket7411 {

	private ByteBuffer buffer;

	public Packet7411_SetId(String id, String policeId) {
		buffer = ByteBuffer.allocateDirect(Protocol7411.PACKET_SET_ID.length + Protocol7411.MAX_ID_STUB_LEN + Protocol7411.TOTAL_ID_LEN);
		buffer.put(Protocol7411.PACKET_SET_ID);
		for(int i = 0;i < Protocol7411.MAX_ID_STUB_LEN;i++)
			buffer.put((byte) '0');

		// Truncating before padding makes each ID fill its field exactly. With a width of 7, "42"
		// is written as "0000042".
		if(id.length() > Protocol7411.MAX_ID_LEN)
			id = id.substring(0, Protocol7411.MAX_ID_LEN);
		if(policeId.length() > Protocol7411.MAX_POLICE_ID_LEN)
			policeId = policeId.substring(0, Protocol7411.MAX_POLICE_ID_LEN);

		if(id.length() < Protocol7411.MAX_ID_LEN) {
			for(int i = 0;i < Protocol7411.MAX_ID_LEN - id.length();i++)
				buffer.put((byte) '0');
		}
		// Chars are cast to byte, so only their low 8 bits reach the device.
		for(int i = 0;i < id.length();i++)
			buffer.put((byte) id.charAt(i));
		for(int i = 0;i < Protocol7411.ID_SEPARATOR_LEN;i++)
			buffer.put((byte) '_');
		if(policeId.length() < Protocol7411.MAX_POLICE_ID_LEN) {
			for(int i = 0;i < Protocol7411.MAX_POLICE_ID_LEN - policeId.length();i++)
				buffer.put((byte) '0');
		}
		for(int i = 0;i < policeId.length();i++)
			buffer.put((byte) policeId.charAt(i));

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
		if(null != result && result.length >= 9)
			return 1 == result[8];
		else
			return false;
	}

}
