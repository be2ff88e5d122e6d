/*
 * Contract for a 7411 request: its bytes, reply length and reply check.
 */
package ru.solnovex.spo.camera.Model7411;

import java.nio.ByteBuffer;

public interface IPacket7411 {
	public ByteBuffer compile();
	public int replySize();
	public boolean parse(byte[] bytes);
}
