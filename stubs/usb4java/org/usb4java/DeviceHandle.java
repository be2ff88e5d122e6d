package org.usb4java;

/** Stand-in for usb4java's DeviceHandle (stubs/usb4java, see LibUsb): the opened stand-in camera and its pending answer. */
public final class DeviceHandle {
	Device device;
	byte[] answer;

	public long getPointer() {
		return hashCode();
	}
}
