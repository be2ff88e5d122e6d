package org.usb4java;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for usb4java's DeviceList (stubs/usb4java, see LibUsb). */
public final class DeviceList implements Iterable<Device> {
	/**
	 * A plain Java list here, unlike usb4java's native libusb list, which needs freeing.
	 */
	final List<Device> devices = new ArrayList<>();

	public int getSize() {
		return devices.size();
	}

	public Device get(int index) {
		return devices.get(index);
	}

	@Override
	public Iterator<Device> iterator() {
		return devices.iterator();
	}
}
