package ru.solnovex.spo.camera.Model7411.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7411.IPacket7411;
import ru.solnovex.spo.camera.Model7411.Protocol7411;

public class Packet7411_SetId implements IPacket7411 {

	private ByteBuffer buffer;

	public Packet7411_SetId(String id, String policeId) {
		buffer = ByteBuffer.allocateDirect(Protocol7411.PACKET_SET_ID.length + 2 + 12);
		buffer.put(Protocol7411.PACKET_SET_ID);
		for(int i = 0;i < 2;i++)
			buffer.put((byte) '0');

		if(id.length() > 5)
			id = id.substring(0, 5);
		if(policeId.length() > 6)
			policeId = policeId.substring(0, 6);

		if(id.length() < 5) {
			for(int i = 0;i < 5 - id.length();i++)
				buffer.put((byte) '0');
		}
		for(int i = 0;i < id.length();i++)
			buffer.put((byte) id.charAt(i));
		for(int i = 0;i < 1;i++)
			buffer.put((byte) '_');
		if(policeId.length() < 6) {
			for(int i = 0;i < 6 - policeId.length();i++)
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
