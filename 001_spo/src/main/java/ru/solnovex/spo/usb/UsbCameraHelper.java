package ru.solnovex.spo.usb;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.camera.CameraFactory;
import ru.solnovex.spo.camera.ICameraUidGenerator;
import ru.solnovex.spo.camera.IUsbCameraDriver;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.exceptions.CameraNotFoundException;
import ru.solnovex.spo.exceptions.UsbCameraException;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.CamerasData;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraInfo;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.services.UnauthorizedEjectService;
import ru.solnovex.spo.toolbox.FileHelper;
import ru.solnovex.spo.toolbox.UninitializedUsbCameraMap;
import ru.solnovex.spo.version.VersionHandler;

@Component
public class UsbCameraHelper {

	private static final Logger log = LoggerFactory.getLogger(UsbCameraHelper.class);

	// file in the camera storage holding the camera info
	private final static String CAMERA_ID_FILE = "id.txt";

	private final Config config;
	private final FileHelper fileHelper;
	private final CameraFactory cameraFactory;
	private final VersionHandler versionHandler;

	private final SlotControlService slotControlService;
	private final CameraControlService cameraControlService;
	private final UnauthorizedEjectService unauthorizedEjectService;

	/**
	 * Initialize the camera inserted into the USB slot: check the driver, read
	 * the camera ID, register the camera in DB if needed, and set it up when the
	 * slot is registered.
	 *
	 * @param usbCamera
	 * @param driverError
	 * @param camerasData
	 * @throws UsbCameraException
	 */
	public void initDbCamera(final UsbCamera usbCamera, final AtomicReference<DriveError> driverError,
			final CamerasData camerasData) throws UsbCameraException {
		final int pause = StaticConfig.CAMERA_COMMAND_PAUSE;
		final int switchPause = StaticConfig.CAMERA_SWITCH_PAUSE;
		log.debug("Init DB camera started {}", usbCamera);
		final UsbCameraSource source = usbCamera.getUsbSource();
		IUsbCameraDriver drv = cameraFactory.getDriver(source.getDevice(), null, source, pause, switchPause,
				driverError);
		initDbCamera(usbCamera, driverError, camerasData, drv);
	}

	public void initDbCamera(final UsbCamera usbCamera, final AtomicReference<DriveError> driverError,
			final CamerasData camerasData, final IUsbCameraDriver drv) throws UsbCameraException {
		final UsbCameraSource source = usbCamera.getUsbSource();
		try {
			if (isDriverIncorrect(drv, source) || isOnlyStorage(usbCamera, source, drv)) {
				log.debug("Stopped because the driver incorrect {}", usbCamera);
				return;
			}
			// try read the camera id - first step
			String camId = drv.readId();

			log.info("Slot = {}, Uid = {}", usbCamera.getUsbSource().getId(), camId);

			// assign uid (any, valid or not)
			usbCamera.setUid(camId);
			usbCamera.setCharge(0);
			usbCamera.setValid(false);

			Camera registeredCamera;

			if (drv.getDefaultId().equals(camId)) { // camera not registered
				if (config.getSettings().getCameraAutoRegister()) {
					registeredCamera = registerCameraWithDefaultUid(source, drv);
					log.debug("New camera registered {}", registeredCamera);

					camId = registeredCamera.getUid();
				} else {
					SlotLoggerFactory.get(source).info("New camera autoregistration is DISABLED, source: {}", source);
					checkUninitializedUsbCameraFlag(source);
					return;
				}

			} else {
				registeredCamera = registerCameraWithCustomUid(source, camId, drv);

				log.debug("Camera registered with not default id {}", registeredCamera);

				if (null == registeredCamera) {
					log.debug("Stopped because null camera");
					checkUninitializedUsbCameraFlag(source);
					return;
				}
			}

			// 2. ALWAYS CHECK THE CURRENT SLOT SEQUENCE NUMBER
			final Slot slot = versionHandler.isDemoMode() ? slotControlService.findFirst()
					: slotControlService.findByPath(source.getPath());

			if (isCameraInUnregisteredSlot(slot, source, camId, usbCamera, registeredCamera)) {
				log.debug("Camera in unregistered slot {}", slot);
				return;
			}

			// 3. INSERT WITH DB REGISTERED CAMERA
			log.debug("Setup started {}", slot.getSlotNumber());
			setupCamera(source, drv, slot, registeredCamera, usbCamera);
			log.debug("Setup done {}", slot.getSlotNumber());

			// 3.1 Work in conjunction with UnauthorizedEjectService
			unauthorizedEjectService.replaceEject(registeredCamera, slot, camerasData);

			// 4. CLEANUP
			usbCamera.resetFailedInitializationCounter();
		} finally {
			if (null != drv) {
				driverError.set(drv.getLastError());
				drv.kill();
			}
		}

	}

	public boolean switchToStorageMode(final UsbCamera camera) {
		final int pause = StaticConfig.CAMERA_COMMAND_PAUSE;
		final int switchPause = StaticConfig.CAMERA_SWITCH_PAUSE;

		final IUsbCameraDriver drv = cameraFactory.createDriver(camera, pause, switchPause);
		drv.init();
		try {
			if (drv.switchToStorage()) {
				camera.switchToStorageMode(StaticConfig.CAMERA_MAX_MODE_TIMEOUT.intValue());
				return true;
			}
			SlotLoggerFactory.get(camera).warn("Fatal: not switched to storage mode due to driver: valid={}, camera: {}",
					drv.isValid(), camera);
		} catch (final Exception e) {
			SlotLoggerFactory.get(camera).error("Fatal: not switched to storage mode: {}", camera, e);
		} finally {
			drv.kill();
		}
		return false;
	}

	public boolean storeCameraInfo(final UsbCamera camera) {
		try {
			final String storagePath = camera.getStoragePath();
			if (null == storagePath) {
				throw new IOException("storagePath cannot be null");
			}
			final Camera c = cameraControlService.findByUid(camera.getUid());
			if (null == c) {
				throw new IOException("no camera found in database: " + camera.getUid());
			}
			final UsbCameraInfo info = UsbCameraInfo.fromCamera(c);
			final String filename = camera.getStoragePath() + "/" + CAMERA_ID_FILE;
			final FileWriter fw = new FileWriter(filename, false);
			fw.write(info.toJson().toString(3));
			fw.flush();
			fw.close();
			return true;
		} catch (final Exception ex) {
			SlotLoggerFactory.get(camera).error("Fatal: unable to store new camera info, camera: {}", camera, ex);
		}
		return false;
	}

	public UsbCameraInfo readCameraInfo(final String rootDirectory) {
		try {
			final String filename = rootDirectory + "/" + CAMERA_ID_FILE;
			final String content = fileHelper.readFile(filename, Charset.defaultCharset());
			final JSONObject o = new JSONObject(content);
			return UsbCameraInfo.fromJson(o);
		} catch (final Exception ex) {
			log.error("", ex);
		}
		return null;
	}

	private void checkUninitializedUsbCameraFlag(final UsbCameraSource source) {
		if (UninitializedUsbCameraMap.get(source) != null) {
			UninitializedUsbCameraMap.get(source).setInvalidTargetToRegister(true);
		}
	}

	/**
	 * Setup camera known to be registered (or has been registered already "on the
	 * same iteration"):
	 *
	 * - associate camera with the slot and make current time-stamp as the insert
	 * time mark
	 *
	 * - set transport mode to false
	 *
	 * - set the parameters to the camera
	 *
	 * @param source
	 * @param drv
	 * @param slot
	 * @param camera
	 * @param usbCamera
	 */
	private void setupCamera(final UsbCameraSource source, final IUsbCameraDriver drv, final Slot slot,
			final Camera camera, final UsbCamera usbCamera) {

		// setup camera

		final boolean allowSetup = StaticConfig.CAMERA_ALLOW_SETUP;
		if (!allowSetup) {
			SlotLoggerFactory.get(source).info("CAMERA_SETUP is disabled");
		}

		final int charge = allowSetup ? drv.readBatteryCharge() : 100;
		SlotLoggerFactory.get(source).info("Inserted camera uid: {} at slot: {}, charge: {}%, syncing time...",
				camera.getUid(), slot.getSlotNumber(), charge);
		camera.setSlotId(slot.getSlotNumber());
		camera.setInsertTime(new Timestamp(System.currentTimeMillis()));
		camera.setCharge(charge);
		camera.setTransportMode(Boolean.FALSE);
		camera.setModel(drv.getModelName());

		// сброс статуса "сбоя", если с момента последнего вытаскивания прошло
		// времени больше чем minCameraTakeTime
		if (camera.getEjectTime() == null || (System.currentTimeMillis() - camera.getEjectTime().getTime()) > config
				.getMinCameraTakeTime()) {
			camera.setChargingTimeError(Boolean.valueOf(false));
		}

		setParameters(camera, drv, allowSetup);

		cameraControlService.save(camera);

		usbCamera.setInsertedAt(camera.getInsertTime());
		usbCamera.setFreshInserted(true);
		usbCamera.setCamera(camera);
		usbCamera.setUid(camera.getUid());
		log.info("Setup camera: slot = {}, uid = {}", slot.getSlotNumber(), usbCamera.getUid());
		usbCamera.setCharge(charge);
		usbCamera.setValid(true);
		usbCamera.setCameraModel(cameraFactory.getModel(drv));
	}

	/**
	 * Check the slot the camera being inserted for validity (it might be not
	 * registered). If not valid (unknown), at least store the camera and bind it
	 * to the usbCamera. Continue processing only in case when the slot is
	 * registered.
	 *
	 * @param slot
	 * @param source
	 * @param camId
	 * @param usbCamera
	 * @param camera
	 * @return true if slot unregistered, false in case of validity
	 */
	private boolean isCameraInUnregisteredSlot(final Slot slot, final UsbCameraSource source, final String camId,
			final UsbCamera usbCamera, final Camera camera) {
		if (null == slot || !slot.getPath().equals(source.getPath())) {
			SlotLoggerFactory.get(source).warn("Inserted camera uid: {} at unregistered slot: {}", camId, source);
			cameraControlService.save(camera);
			usbCamera.setUid(camId);
			usbCamera.setCamera(camera);
			usbCamera.setInsertedAt(camera.getInsertTime());
			return true;
		}
		return false;
	}

	private boolean isOnlyStorage(final UsbCamera usbCamera, final UsbCameraSource source, final IUsbCameraDriver drv) {
		// check if storage only required
		if (StaticConfig.CAMERA_ONLY_STORAGE) {
			SlotLoggerFactory.get(source).info("ONLY_STORAGE mode enabled");
			drv.switchToStorage();
			usbCamera.setCharge(0);
			return true;
		}
		return false;
	}

	private Camera registerCameraWithDefaultUid(final UsbCameraSource source, final IUsbCameraDriver drv)
			throws UsbCameraException {

		demoModCheck(source);

		SlotLoggerFactory.get(source).info("Registering new camera at {}...", source);
		final Camera camera = registerNewCamera(null, drv.getUidGenerator(), drv.getModelName());
		if (drv.setId(camera.getUid())) {
			SlotLoggerFactory.get(source).info("New camera uid: {}", camera.getUid());
		} else {
			throw new UsbCameraException("Failed to apply new camera id at " + source);
		}
		return camera;
	}

	private Camera registerCameraWithCustomUid(final UsbCameraSource source, final String camId,
			final IUsbCameraDriver drv) throws UsbCameraException {
		Camera camera;

		// check the custom ID
		try {
			// try get the known camera
			camera = cameraControlService.findByUid(camId);
		} catch (final CameraNotFoundException e) {

			demoModCheck(source);

			// the known camera not found - register new one

			if (config.getSettings().getCameraAllowIdPreset()) {
				SlotLoggerFactory.get(source)
						.info("Registering new camera with predefined ID [{}] at {}...", camId, source);
				camera = registerNewCamera(camId, null, drv.getModelName());
			} else {
				SlotLoggerFactory.get(source)
						.info("New camera autoregistration with predefined ID is DISABLED, source: {}", source);
				camera = null;
			}
		}
		return camera;
	}

	private void demoModCheck(final UsbCameraSource source) throws UsbCameraException {
		// demo mode allows only one registered camera
		if (versionHandler.isDemoMode() && cameraControlService.count() > 0) {
			SlotLoggerFactory.get(source).info(
					"New camera autoregistration is DISALLOWED - only ONE camera is supported in this version, source: {}",
					source);
			throw new UsbCameraException("Failed to apply new camera id at " + source);
		}
	}

	private void setParameters(final Camera cam, final IUsbCameraDriver drv, final Boolean allowSetup) {
		// set camera settings
		if (allowSetup) {
			drv.setParameters(config, cam);
		}
	}

	private Long calculateInitPause() {
		// check correctness
		long initPause = StaticConfig.CAMERA_INIT_PAUSE.intValue();
		if (initPause < 0) {
			initPause = 0L;
		} else if (initPause > 30000L) {
			initPause = 30000L;
		}
		return initPause;
	}

	private void doPause(final long initPause, final UsbCameraSource source) {
		SlotLoggerFactory.get(source).info("Camera detected, pause before init: {}ms", initPause);
		try {
			Thread.sleep(initPause);
		} catch (final Exception e) {
			log.error(e.toString(), e);
		}
	}

	/**
	 * Do generic driver checks and return false if ok, or true when there are some
	 * problems with device.
	 *
	 * @param drv
	 * @param source
	 * @return true if the driver is incorrect
	 */
	private boolean isDriverIncorrect(final IUsbCameraDriver drv, final UsbCameraSource source) {
		// if a driver not exists
		if (null == drv) {
			SlotLoggerFactory.get(source).error("No compatible driver found for camera at {}", source);
			return true; // incorrect
		}
		// check authentication with the default password
		if (!drv.auth(drv.getDefaultPassword())) {
			SlotLoggerFactory.get(source).warn("AUTH failed for camera at {}", source);
			return true; // incorrect
		}
		// validate info flow
		final String camId = drv.readId();
		if (null == camId || camId.trim().length() < 1) {
			SlotLoggerFactory.get(source).warn("ID query failed for camera at {}", source);
			return true; // incorrect
		}
		return false; // ok
	}

	/**
	 * Initialize the new Camera object, generate unique ID on null-string,
	 * otherwise assign as new id provided.
	 *
	 * @param setUid
	 * @param generator
	 * @param model
	 * @return the saved camera
	 */
	private Camera registerNewCamera(final String setUid, final ICameraUidGenerator generator, final String model) {
		final Camera c = new Camera();
		String uid = setUid;
		if (null == uid) {
			do {
				uid = generator.generateCameraUid();
				// check camera already exists
				try {
					cameraControlService.findByUid(uid);
					// camera found, generate once more
				} catch (final CameraNotFoundException ex) {
					break;
				}
			} while (true);
		}
		c.setUid(uid);

		c.setRegisterTime(new Timestamp(System.currentTimeMillis()));
		c.setInsertTime(c.getRegisterTime());
		c.setCharge(0);
		c.setDisabled(false);
		c.setModel(model);
		c.setChargingTimeError(Boolean.valueOf(false));

		c.setLastServiceTime(new Timestamp(System.currentTimeMillis()));

		cameraControlService.save(c);

		return c;
	}

	public UsbCameraHelper(final Config config, final FileHelper fileHelper, final CameraFactory cameraFactory,
			final VersionHandler versionHandler, final SlotControlService slotControlService,
			final CameraControlService cameraControlService,
			final UnauthorizedEjectService unauthorizedEjectService) {
		super();
		this.config = config;
		this.fileHelper = fileHelper;
		this.cameraFactory = cameraFactory;
		this.versionHandler = versionHandler;
		this.slotControlService = slotControlService;
		this.cameraControlService = cameraControlService;
		this.unauthorizedEjectService = unauthorizedEjectService;
	}

}
