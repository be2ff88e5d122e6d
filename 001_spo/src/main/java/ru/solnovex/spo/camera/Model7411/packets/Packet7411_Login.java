/*
 * Builds a 7411 login request, the fixed login header followed by a password field of exactly
 * MAX_PASSWORD_LEN bytes, and reads success from the reply.
 */
package ru.solnovex.spo.camera.Model7411.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7411.IPacket7411;
import ru.solnovex.spo.camera.Model7411.Protocol7411;

public class Packet7411_Login implements IPacket7411 {

	private ByteBuffer buffer;

	public Packet7411_Login(String authString) {
		buffer = ByteBuffer.allocateDirect(Protocol7411.PACKET_LOGIN.length + Protocol7411.MAX_PASSWORD_LEN);
		buffer.put(Protocol7411.PACKET_LOGIN);
		// Longer passwords are cut to the field length, and shorter ones are preceded by zero
		// bytes so the text ends at the field's last byte. With a field of 8, "abc" would become
		// five zeros and then a, b, c. Each char is stored as its low 8 bits.
		if(authString.length()>Protocol7411.MAX_PASSWORD_LEN)
			authString = authString.substring(0, Protocol7411.MAX_PASSWORD_LEN);
		else if(authString.length() < Protocol7411.MAX_PASSWORD_LEN)
			for(int i = 0;i < Protocol7411.MAX_PASSWORD_LEN - authString.length();i++)
				buffer.put((byte) 0);
		for(int i = 0;i < authString.length();i++)
			buffer.put((byte) authString.charAt(i));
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
		// Success is a 1 in byte 8, so only nine of the twelve requested bytes are needed.
		if(null != result && result.length >= 9)
			return 1 == result[8];
		else
			return false;
	}

}
