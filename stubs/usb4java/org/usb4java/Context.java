package org.usb4java;

/** Stand-in for usb4java's Context (stubs/usb4java, see LibUsb): a libusb context, no native handle. */
public final class Context {
	public long getPointer() {
		return hashCode();
	}
}
