package org.usb4java;

/** Stand-in for usb4java's DeviceDescriptor (stubs/usb4java, see LibUsb): vendor and product id. */
public final class DeviceDescriptor {
	short vendor;
	short product;

	public short idVendor() {
		return vendor;
	}

	public short idProduct() {
		return product;
	}
}
