/*
 * Wraps a USBDeviceDetectorManager so callers can refresh the drive list and read the current
 * storage devices. init and reset replace the manager with a new instance and drop its earlier
 * state.
 */
package ru.solnovex.spo.usb;

import java.util.List;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.primitives.UsbDriveList;
import ru.solnovex.spo.usb.detectors.main.USBDeviceDetectorManager;
import ru.solnovex.spo.usb.detectors.main.USBStorageDevice;

@Component
public class UsbDriveManagerHandler {

	private USBDeviceDetectorManager manager = new USBDeviceDetectorManager();

	public UsbDriveList refresh() {
		return manager.refresh();
	}

	public List<USBStorageDevice> getActualList() {
		return manager.getActualList();
	}

	public void init() {
		manager = new USBDeviceDetectorManager();
	}

	public void reset() {
		init();
	}

}
