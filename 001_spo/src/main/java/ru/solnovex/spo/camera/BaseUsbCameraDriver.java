/*
 * Holds the open USB handle of one camera. init opens the device and claims one interface, setting
 * valid on success or lastError on failure, and kill releases the interface and closes the handle.
 * Subclasses send commands through handle and space them with pause(). The setting and query
 * methods here answer null or false unless a subclass overrides them.
 */
package ru.solnovex.spo.camera;

import java.util.Random;

import org.usb4java.Device;
import org.usb4java.DeviceHandle;
import org.usb4java.LibUsb;

import ru.solnovex.spo.enums.CameraResolution;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;

/**
 * Общая часть драйверов: открытие/закрытие USB-устройства, пауза между командами,
 * значения по умолчанию для настроек, которые модель не поддерживает.
 */
public abstract class BaseUsbCameraDriver implements IUsbCameraDriver {

	private final Device device;
	private final int pause;
	private final int interfaceNumber;
	protected final UsbCameraSource source;
	protected final int switchPause;
	protected DeviceHandle handle = null;
	protected boolean valid = false;
	protected DriveError lastError = DriveError.ERR_NONE;

	public BaseUsbCameraDriver(Device device, UsbCamera camera, UsbCameraSource source, int pause, int switchPause, int interfaceNumber) {
		this.device = device;
		this.source = source;
		this.pause = pause;
		this.switchPause = switchPause;
		this.interfaceNumber = interfaceNumber;
	}

	@Override
	public void init() {
		int result;
		try {
			DeviceHandle h = new DeviceHandle();
			result = LibUsb.open(device, h);
			if (LibUsb.SUCCESS == result) {
				handle = h;
				// A kernel driver bound to the interface (return value 1) is detached first,
				// because libusb cannot claim an interface while one is attached.
				if (1 == LibUsb.kernelDriverActive(handle, interfaceNumber))
					LibUsb.detachKernelDriver(handle, interfaceNumber);
				result = LibUsb.claimInterface(handle, interfaceNumber);
			}
		} catch (Exception e) {
			SlotLoggerFactory.get(source).error("USB init failed at {}", source, e);
			result = LibUsb.ERROR_OTHER;
		}
		if (LibUsb.SUCCESS == result) {
			valid = true;
			return;
		}
		SlotLoggerFactory.get(source).warn("USB init failed at {}: {}", source, LibUsb.errorName(result));
		// valid is still false here, so kill closes the handle without releasing an interface that
		// was never claimed.
		kill();
		// Only a timeout gets its own code; every other libusb error, and any caught exception,
		// maps to ERR_USB_LAYER.
		lastError = LibUsb.ERROR_TIMEOUT == result ? DriveError.ERR_TIMEOUT : DriveError.ERR_USB_LAYER;
	}

	@Override
	public void kill() {
		// A second call finds handle null and only clears valid again, so kill can be called
		// repeatedly.
		if (null != handle) {
			if (valid)
				LibUsb.releaseInterface(handle, interfaceNumber);
			LibUsb.close(handle);
			handle = null;
		}
		valid = false;
	}

	protected void pause() {
		try {
			// An interrupt ends the wait early and raises no error.
			Thread.sleep(pause);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public DriveError getLastError() {
		return lastError;
	}

	/**
	 * 5 цифр: id моделей 7410/7411 дополняется/обрезается до 5 символов,
	 * "00000" - id незарегистрированной камеры.
	 */
	@Override
	public ICameraUidGenerator getUidGenerator() {
		// nextInt(90000) gives 0 to 89999, and adding 10000 gives 10000 to 99999, so the result
		// always has five digits and never starts with 0; each call makes a new Random.
		return () -> String.valueOf(10000 + new Random().nextInt(90000));
	}

	public String queryTime() {
		return null;
	}

	public String queryDate() {
		return null;
	}

	public boolean setSegmentationLength(int minutes) {
		return false;
	}

	public boolean setVideoResolution(CameraResolution cr) {
		return false;
	}

	public boolean setVideoResolutionHiLo(CameraResolution crHi, CameraResolution crLo) {
		return false;
	}

	public boolean setPhotoResolution(int index) {
		return false;
	}

	public boolean setGpsEnabled(boolean enabled) {
		return false;
	}

	public boolean setTimezone(String timezoneId) {
		return false;
	}

	public boolean setVolumePercent(int percent) {
		return false;
	}
}
