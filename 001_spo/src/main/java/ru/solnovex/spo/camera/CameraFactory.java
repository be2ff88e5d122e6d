/*
 * Builds the USB driver for a camera by model, choosing among the 7410, 7411, 7412v2 and 7412
 * driver classes; any other model, including unknown, gets the 7412 driver. getDriver takes the
 * model from the cameraModelSupport setting, opens the driver with init and reports the init
 * result through the AtomicReference. createDriver prefers the model already stored on the camera,
 * falls back to the setting, and returns the driver unopened. The remaining methods map a driver
 * back to a model, pick the records folder on a mounted card, and read GPS track points with the
 * helper that matches the model.
 */
package ru.solnovex.spo.camera;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;
import org.usb4java.Device;

import ru.solnovex.spo.camera.Model7410.UsbCameraDriver7410;
import ru.solnovex.spo.camera.Model7411.TracksHelper7411;
import ru.solnovex.spo.camera.Model7411.UsbCameraDriver7411;
import ru.solnovex.spo.camera.Model7412.TracksHelper7412;
import ru.solnovex.spo.camera.Model7412.UsbCameraDriver7412;
import ru.solnovex.spo.camera.Model7412_02.UsbCameraDriver7412v2;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.enums.CameraModel;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.primitives.TrackPoint;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;

/**
 * Выбор драйвера по модели камеры. VID/PID у моделей общие, поэтому модель
 * берётся из настройки cameraModelSupport (или из уже известной модели камеры).
 */
@Component
public class CameraFactory {

	/**
	 * Every driver constructor receives this interface number, whatever the model.
	 */
	private static final int INTERFACE_NUMBER = 0;
	// папка с записями на карте камеры
	private static final String RECORDS_FOLDER = "DCIM";

	private final Config config;

	public CameraFactory(Config config) {
		this.config = config;
	}

	/**
	 * Драйвер для камеры в командном режиме, уже открытый (init).
	 */
	public IUsbCameraDriver getDriver(Device device, UsbCamera camera, UsbCameraSource source, int pause,
			int switchPause, AtomicReference<DriveError> driverError) {
		// The error is reset before the null check, so a null device returns null with ERR_NONE
		// rather than leaving a stale error from an earlier call.
		driverError.set(DriveError.ERR_NONE);
		if (null == device)
			return null;
		IUsbCameraDriver drv = create(settingsModel(), device, camera, source, pause, switchPause);
		// init runs before the error is read, so driverError holds the outcome of opening; the
		// driver is returned even when that outcome is an error, so callers must check
		// driverError.
		drv.init();
		driverError.set(drv.getLastError());
		return drv;
	}

	/**
	 * Драйвер для уже известной камеры, не открытый.
	 */
	public IUsbCameraDriver createDriver(UsbCamera camera, int pause, int switchPause) {
		CameraModel model = camera.getCameraModel();
		// A camera whose model was never found is treated as the model named in the settings.
		if (CameraModel.CM_UNKNOWN == model)
			model = settingsModel();
		UsbCameraSource source = camera.getUsbSource();
		// The device comes from the camera's own USB source, so the camera must already have a
		// source.
		return create(model, source.getDevice(), camera, source, pause, switchPause);
	}

	public CameraModel getModel(IUsbCameraDriver drv) {
		// The 7412v2 driver is recognised by its class, ahead of the lookup by driver model name.
		if (drv instanceof UsbCameraDriver7412v2)
			return CameraModel.CM_7412V2;
		return CameraModel.find(drv.getModelName());
	}

	public Path resolvePath(UsbCamera camera, Path storageRoot) {
		Path records = storageRoot.resolve(RECORDS_FOLDER);
		// For root /media/cam, /media/cam/DCIM is returned when that folder exists, otherwise
		// /media/cam itself.
		return Files.isDirectory(records) ? records : storageRoot;
	}

	/**
	 * @param model имя драйвера (Camera.model) или имя CameraModel
	 */
	public List<TrackPoint> readTrackPoints(Path path, String model) {
		// Only a string equal to the 7411 model name picks the 7411 reader; any other value, null
		// included, reads the file as 7412.
		List<TrackPoint> track = CameraModel.CM_7411.getName().equals(model) ? TracksHelper7411.readTrack(path)
				: TracksHelper7412.readTrack(path);
		// A null track from either reader becomes an empty list, so callers never receive null.
		return null == track ? new ArrayList<>() : track;
	}

	private CameraModel settingsModel() {
		return CameraModel.find(config.getSettings().getCameraModelSupport());
	}

	private IUsbCameraDriver create(CameraModel model, Device device, UsbCamera camera, UsbCameraSource source,
			int pause, int switchPause) {
		// CM_7412 and every model without its own case fall through to the 7412 driver.
		switch (model) {
		case CM_7410:
			return new UsbCameraDriver7410(device, camera, source, pause, switchPause, INTERFACE_NUMBER);
		case CM_7411:
			return new UsbCameraDriver7411(device, camera, source, pause, switchPause, INTERFACE_NUMBER);
		case CM_7412V2:
			return new UsbCameraDriver7412v2(device, camera, source, pause, switchPause, INTERFACE_NUMBER);
		default:
			return new UsbCameraDriver7412(device, camera, source, pause, switchPause, INTERFACE_NUMBER);
		}
	}
}
