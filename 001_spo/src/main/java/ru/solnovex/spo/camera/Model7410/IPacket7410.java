/*
 * One exchange: request bytes, expected reply length, and reply parsing.
 */
package ru.solnovex.spo.camera.Model7410;

import java.nio.ByteBuffer;

public interface IPacket7410 {
	public ByteBuffer compile();
	public int replySize();
	public boolean parse(byte[] bytes);
}
