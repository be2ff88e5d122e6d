/*
 * Builds a login request made of the fixed login prefix followed by exactly six password bytes,
 * and reports success when status byte 8 of the reply is 1.
 */
package ru.solnovex.spo.camera.Model7410.packets;

import java.nio.ByteBuffer;

import ru.solnovex.spo.camera.Model7410.IPacket7410;
import ru.solnovex.spo.camera.Model7410.Protocol7410;

public class Packet7410_Login implements IPacket7410 {
	private ByteBuffer buffer;
	
	public Packet7410_Login(String password) {	
		buffer = ByteBuffer.allocateDirect(Protocol7410.PACKET_LOGIN.length + 6);
		buffer.put(Protocol7410.PACKET_LOGIN);
		// pad password
		if (password.length() > 6) {
			// truncate to 6
			password = password.substring(0, 6);
		} else if (password.length() < 6) {
			for (int i = 0; i < 6 - password.length(); i++) {
				buffer.put((byte)0);
			}
		}
		for (int i = 0; i < password.length(); i++) {
			buffer.put((byte)password.charAt(i));
		}		
	    buffer.flip();	
	}
	
	@Override
	public ByteBuffer compile() {
		return buffer;
   }

	@Override
	public int replySize() {
		return 8 + 4;
	}

	@Override
	public boolean parse(byte[] bytes) {
		if (null == bytes || bytes.length < 8 + 1) {
			return false;
		}
		return 1 == bytes[8]; // Error (0:Login error 1:success)	 
	}
	
}
