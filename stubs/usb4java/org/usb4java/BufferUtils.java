package org.usb4java;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for usb4java's BufferUtils (stubs/usb4java, see LibUsb). */
public final class BufferUtils {
	public static ByteBuffer allocateByteBuffer(int size) {
		return ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
