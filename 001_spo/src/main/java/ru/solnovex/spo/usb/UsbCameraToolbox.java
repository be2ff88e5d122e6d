/*
 * Scans libusb devices for cameras whose vendor/product pair is in one of the fixed mode tables,
 * tags each with the slot number registered for its device path, and gathers them with the cameras
 * known to the camera service into a CamerasData snapshot. The check, add and remove methods
 * compare the snapshot's command-mode and storage-mode scan lists with the known cameras,
 * inserting new sources and ejecting missing ones, while leaving cameras that are still switching
 * to storage mode alone. The validity helpers vet the camera info read from a mounted storage and
 * the matching database record, logging the first failure and returning false or null. The event
 * helpers turn switch timeouts, failures and USB errors into events through the events factory.
 */
package ru.solnovex.spo.usb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.EventControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.exceptions.CameraNotFoundException;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.CamerasData;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraInfo;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.primitives.UsbVidPid;
import ru.solnovex.spo.toolbox.UsbUtils;
import ru.solnovex.spo.usb.detectors.main.USBStorageDevice;
import ru.solnovex.spo.version.VersionHandler;

/**
 * Tools for processing {@link UsbCamera} instances.
 */
@Component
public class UsbCameraToolbox {
	private static final Logger log = LoggerFactory.getLogger(UsbCameraToolbox.class);

	/**
	 * Pairs that mark a camera in command mode; buildCamerasData scans with them to fill the
	 * cmd-mode list. They are signed shorts so they compare directly with the short fields of
	 * DeviceDescriptor.
	 */
	private static final UsbVidPid[] CAM_CMD_MODE = new UsbVidPid[] { 
			new UsbVidPid((short)16981, (short)1), 
			new UsbVidPid((short)43690, (short)-17477)
	};

	/**
	 * Pairs that mark a camera in storage mode; buildCamerasData scans with them to fill the
	 * storage-mode list.
	 */
	public static final UsbVidPid[] CAM_STORAGE_MODE = new UsbVidPid[] { 
			new UsbVidPid((short)16981, (short)4096),
			new UsbVidPid((short)1802, (short)16422), 
	};

	// 0x4255:0x1001 allows access to the serial port used for the camera command protocol
	private static final UsbVidPid[] CAM_STORAGE_SERIAL_MODE = new UsbVidPid[] {
			 new UsbVidPid((short)16981, (short)0x1001),
	};

	private final Config config;
	private final EventsFactory eventsFactory;
	private final VersionHandler versionHandler;
	private final UsbCameraHelper usbCameraHelper;
	private final SlotControlService slotControlService;
	private final EventControlService eventControlService;
	private final CameraControlService cameraControlService;

	/**
	 * Find cameras connected as USB devices.
	 * 
	 * @param allowed - Vid/Pid pairs to find.
	 */
	public List<UsbCameraSource> findCameras(final UsbVidPid[] allowed) {
		final ArrayList<UsbCameraSource> usbCameraSources = new ArrayList<UsbCameraSource>();

		// The list is fetched before the try, so the finally block only frees a list that was
		// really filled; getDeviceList throws on a negative libusb result.
		final DeviceList list = getDeviceList();
		try {
			for (final Device device : list) {
				final DeviceDescriptor descriptor = getDeviceDescriptor(device);

				if (isDeviceAllowed(allowed, descriptor)) {

					// Takes an extra reference on each matched device, so the Device kept in the
					// source stays usable after the list is freed below.
					LibUsb.refDevice(device);

					final String path = UsbUtils.getDevicePath(device);
					// findSlotNumber gives 0 when no slot is registered for this path, so the
					// source is still added, with slot 0.
					final long slotNumber = findSlotNumber(path);

					usbCameraSources.add(new UsbCameraSource(slotNumber, LibUsb.getBusNumber(device),
							LibUsb.getPortNumber(device), path, device));

					// In demo mode the scan stops at the first match, so at most one source is
					// returned.
					if (versionHandler.isDemoMode()) {
						// Allow only one camera in demo.
						break;
					}
				}
			}
		} finally {
			// Passing false frees only the list and leaves the device reference counts as they
			// are.
			LibUsb.freeDeviceList(list, false);
		}

		return usbCameraSources;
	}

	/**
	 * The command-mode and storage-mode lists come from two separate bus scans, so a camera that
	 * changes mode between the scans can be missing from both lists.
	 */
	public CamerasData buildCamerasData() {
		return new CamerasData().setAllCameras(cameraControlService.getUsbCameras()).
		setCmdMode(findCameras(CAM_CMD_MODE)).
		setStorageMode(findCameras(CAM_STORAGE_MODE));
	}
	
	/**
	 * A drive counts as unregistered when no camera info can be read from its root directory. For
	 * example, three mounted drives of which one has no readable info give 1.
	 */
	public int countUnregisteredCameras(final List<USBStorageDevice> insertedList) {
		int unregisteredCameras = 0;
		for (final USBStorageDevice dev : insertedList) {
			final String path = dev.getRootDirectory().getAbsolutePath();
			final UsbCameraInfo info = usbCameraHelper.readCameraInfo(path);
			if (info == null) {
				unregisteredCameras += 1;
			}
		}

		return unregisteredCameras;
	}

	/**
	 * Appends to the caller's list, marked as storage mode and freshly inserted, and logs through
	 * the slot logger of the source.
	 */
	public void addUnknownInsertedCamera(final UsbCameraSource source, final List<UsbCamera> inserted) {
		SlotLoggerFactory.get(source).info("Unknown camera in storage mode: {}", source);

		inserted.add(new UsbCamera(source).setStorageMode(true).setFreshInserted(true));
	}

	/**
	 * A known camera flagged as storage mode whose source is missing from the storage scan is
	 * ejected. Returns true if at least one camera was ejected, so the caller knows to refresh.
	 */
	public boolean addEjectedCameras(final CamerasData data) {
		boolean needRefresh = false;

		for (final UsbCamera usbCamera : data.getAllCameras().values()) {
			if (usbCamera.isStorageMode() && !data.getStorageMode().contains(usbCamera.getUsbSource())) {

				SlotLoggerFactory.get(usbCamera).info("Most likely camera is ejected: {}", usbCamera);

				data.eject(usbCamera);

				needRefresh = true;
			}
		}

		return needRefresh;
	}

	/**
	 * Each command-mode source becomes a new UsbCamera when it is not yet known, or when the last
	 * event of its slot is a storage switch timeout. This re-registers a camera that failed its
	 * earlier switch.
	 */
	public void checkInsertedCameras(final CamerasData data) {
		for (final UsbCameraSource usbCameraSource : data.getCmdMode()) {

			boolean storageError = false;

			final Slot slot = slotControlService.findSlot(usbCameraSource);
			if (slot != null) {

				final Event event = eventControlService.findLastForSlot(slot.getSlotNumber());
				if (event != null) {
					storageError = event.getCode().equals(Events.ERR_STORAGE_SWITCH_TIMEOUT.getCode());
				}
			}

			if (!data.getAllCameras().containsKey(usbCameraSource) || storageError) {
				final UsbCamera camera = new UsbCamera(usbCameraSource);
				data.insert(camera);

				// Makes the inserted camera's source carry the libusb Device that findCameras took
				// a reference on.
				camera.getUsbSource().setDevice(usbCameraSource.getDevice());
			}
		}
	}

	/**
	 * Switch timeouts are handled before the ejection check, and cameras still waiting on a switch
	 * are skipped for this round.
	 */
	public void checkEjectedCameras(final CamerasData data) {
		for (final UsbCamera usbCamera : data.getAllCameras().values()) {
			if (!checkSwitchingToStorageModeCamera(usbCamera)) {
				// Camera is still switching to storage mode. Go to the next one.
				continue;
			}

			checkCameraForEjection(data, usbCamera);
		}
	}

	/**
	 * Returns false only while a switch to storage mode is still in progress and has not timed
	 * out. On a timeout the camera is marked invalid, its switch is cleared and an
	 * ERR_STORAGE_SWITCH_TIMEOUT event is created, which checkInsertedCameras later reads to
	 * insert the camera again.
	 */
	private boolean checkSwitchingToStorageModeCamera(final UsbCamera usbCamera) {
		boolean shouldNotBreak = true;

		if (usbCamera.isSwitchingToStorageMode()) {
			if (usbCamera.isModeIsTimedOut()) {
				SlotLoggerFactory.get(usbCamera).error("Unable to switch camera to storage mode due to timeout: {}",
						usbCamera);

				usbCamera.setValid(false);
				usbCamera.clearModeSwitch();

				createEventOnSwitchToStorageTimeout(usbCamera);
			} else {
				// Wait for completion of the switch.
				shouldNotBreak = false;
			}
		}

		return shouldNotBreak;
	}

	/**
	 * Only a camera whose source appears in neither scan is ejected, and only if it is not flagged
	 * as storage mode. Storage-mode cameras are just logged here and are left to
	 * addEjectedCameras.
	 */
	private void checkCameraForEjection(final CamerasData data, final UsbCamera usbCamera) {
		if (!data.getCmdMode().contains(usbCamera.getUsbSource())
				&& !data.getStorageMode().contains(usbCamera.getUsbSource())) {
			if (!usbCamera.isStorageMode()) {
				data.eject(usbCamera);
			} else {
				log.warn("Skipped camera for ejection: {}", usbCamera);
			}
		}
	}

	/**
	 * Ejects every known camera that carries the possiblyRemoved flag.
	 */
	public void checkPossiblyRemoved(final CamerasData data) {
		for (final UsbCamera usbCamera : data.getAllCameras().values()) {
			removePossiblyEjectedCamera(data, usbCamera);
		}
	}
	
	private void removePossiblyEjectedCamera(final CamerasData data, final UsbCamera usbCamera) {
		if (usbCamera.isPossiblyRemoved()) {
			data.eject(usbCamera);
			log.warn("Remove camera because of possiblyRemoved flag {}", usbCamera);
		}
	}

	/**
	 * Drops inserted cameras that have no uid, using the iterator's remove so the list can be
	 * changed during the walk.
	 */
	public void removeWrongCameras(final CamerasData data) {
		final Iterator<UsbCamera> iter = data.getInserted().iterator();
		while (iter.hasNext()) {
			final UsbCamera usbCamera = iter.next();

			if (null == usbCamera.getUid()) {
				iter.remove();
			}
		}
	}

	/**
	 * Checks in order that the info exists, that its hash is valid and that it has a camera id.
	 * The first failure is logged, and shouldNotBreak skips the later checks, so a null info is
	 * never dereferenced.
	 */
	public boolean isInfoValid(final UsbCameraInfo info, final USBStorageDevice dev) {
		boolean shouldNotBreak = true;

		if (null == info) {
			log.warn("No ID file in storage: {}, info: {}", dev, info);
			shouldNotBreak = false;
		}

		if (shouldNotBreak && !info.isValid()) {
			log.warn("Hash check failed for ID file of storage: {}, info: {}", dev, info);
			shouldNotBreak = false;
		}

		if (shouldNotBreak && null == info.getCameraId()) {
			log.warn("No camera id in ID file of storage: {}, info: {}", dev, info);
			shouldNotBreak = false;
		}

		return shouldNotBreak;
	}

	/**
	 * Same short-circuit pattern for the rattle path, checking only that the info exists and is
	 * valid.
	 */
	public boolean isInfoAfterRattleValid(final UsbCameraInfo info, final UsbCamera cam) {
		boolean shouldNotBreak = true;

		if (null == info) {
			SlotLoggerFactory.get(cam).warn("[RATTLE] Skipping null camera info: {}", info);
			shouldNotBreak = false;
		}

		if (shouldNotBreak && !info.isValid()) {
			SlotLoggerFactory.get(cam).warn("[RATTLE] Skipping invalid camera info: {}", info);
			shouldNotBreak = false;
		}

		return shouldNotBreak;
	}

	/**
	 * Looks up the database camera by the info's camera id. Returns null when the id is unknown or
	 * when the record has no slot id. The info must be non-null, as isInfoValid checks first.
	 */
	public Camera isDbCameraValid(final UsbCameraInfo info, final USBStorageDevice dev) {
		Camera dbCam;

		try {
			dbCam = cameraControlService.findByUid(info.getCameraId());
		} catch (CameraNotFoundException e) {
			log.warn("No camera with id {} found in database: {}, info: {}", info.getCameraId(), dev, info);

			dbCam = null;
		}

		if (null != dbCam && null == dbCam.getSlotId()) {
			log.warn("Camera with id {} have not previously inserted (no informations stored in the database): {}, info: {}", 
					info.getCameraId(), dev, info);
			
			dbCam = null;
		}

		return dbCam;
	}

	/**
	 * Stricter than isDbCameraValid: the record must have both an eject time and a slot id,
	 * otherwise null is returned. The info must be non-null, as isInfoAfterRattleValid checks
	 * first.
	 */
	public Camera isDbCameraAfterRattleValid(final UsbCameraInfo info, final UsbCamera cam, final USBStorageDevice dev) {
		Camera dbCam;

		try {
			dbCam = cameraControlService.findByUid(info.getCameraId());
		} catch (CameraNotFoundException e) {
			SlotLoggerFactory.get(cam).warn("[RATTLE] No camera with uid: {} of device: {} in the database, info: {}", cam.getUid(), dev,
					info);

			dbCam = null;
		}

		if (null != dbCam) {
			if (null == dbCam.getEjectTime() || null == dbCam.getSlotId()) {
				SlotLoggerFactory.get(cam).warn("[RATTLE] Camera have bad data: {}, ejected {}, slot {}", cam, dbCam.getEjectTime(),
						dbCam.getSlotId());

				dbCam = null;
			}
		}

		return dbCam;
	}

	/**
	 * Returns false and logs when no storage device was found for the camera.
	 */
	public boolean isDeviceFound(final UsbCamera cam, final USBStorageDevice cameraDevice) {
		boolean shouldNotBreak = true;

		if (null == cameraDevice) {
			SlotLoggerFactory.get(cam).warn("[RATTLE] No path found for camera: {}", cam);
			shouldNotBreak = false;
		}

		return shouldNotBreak;
	}

	/**
	 * Returns true as soon as any known camera is in the middle of a switch to storage mode.
	 */
	public boolean isSomethingIsSwitchingToStorage(final Map<UsbCameraSource, UsbCamera> all) {
		for (final UsbCamera c : all.values()) {
			if (c.isSwitchingToStorageMode()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Matches the slot's path exactly against the storage-mode sources and returns the first
	 * match, or null if none matches.
	 */
	public UsbCameraSource findUsbCameraSource(final CamerasData data, final Slot slot) {
		for (final UsbCameraSource cam : data.getStorageMode()) {
			if (slot.getPath().equals(cam.getPath())) {
				return cam;
			}
		}

		return null;
	}
	
	public void logThatUsbCameraNotFound(final Slot slot, final UsbCameraInfo info, final USBStorageDevice dev) {
		SlotLoggerFactory.get(slot).warn("No actual camera for device: {}, slot={}, path={}, info:{}", dev,
				slot.getSlotNumber(), slot.getPath(), info);
	}
	
	/**
	 * Returns true when the last event of the camera's slot has one of the listed codes. No event,
	 * or any other code, gives false.
	 */
	public boolean isForceInvalidateCam(final Camera cam) {
		boolean forceInvalidate = false;
		
		final Event lastEvent = eventControlService.findLastForSlot(cam.getSlotId());
		if (null != lastEvent) { 
			switch (lastEvent.getCode()) {
			case 20: 
			case 21: 
			case 22:
			case 23:
			case 26:
				forceInvalidate = true;
			}
		}
		
		return forceInvalidate;
	}

	/**
	 * Reads the info from the root directory of the mounted drive.
	 */
	public UsbCameraInfo readCameraInfo(final USBStorageDevice dev) {
		return usbCameraHelper.readCameraInfo(dev.getRootDirectory().getAbsolutePath());
	}

	private Event createEventOnSwitchToStorageTimeout(final UsbCamera camera) {
		return eventsFactory.createEvent(Events.ERR_STORAGE_SWITCH_TIMEOUT, camera);
	}

	/**
	 * The envShot flag of the event follows the env control setting in the config.
	 */
	public Event createEventOnCameraUnauthEject(final Camera camera) {
		return eventsFactory.createEvent(Events.CAMERA_UNAUTH_EJECT, camera, buildEnvShot());
	}

	private EventParams buildEnvShot() {
		return EventParams.builder().envShot(config.getSettings().getEnvControlEnabled()).build();
	}

	public Event createEventOnSwitchToStorageFail(final UsbCamera camera) {
		return eventsFactory.createEvent(Events.ERR_STORAGE_SWITCH_FAIL, camera);
	}

	/**
	 * USB failure and timeout events have no camera, so the slot id travels in the event params.
	 */
	public Event createEventOnUsbFail(final long slotId) {
		return eventsFactory.createEvent(Events.ERR_USB_FAIL, null, buildSlotId(slotId));
	}

	public Event createEventOnUsbTimeout(final long slotId) {
		return eventsFactory.createEvent(Events.ERR_USB_TIMEOUT, null, buildSlotId(slotId));
	}

	private EventParams buildSlotId(final long slotId) {
		return EventParams.builder().slotId(slotId).build();
	}

	/**
	 * A null context means the default libusb context. A negative result is a libusb error code
	 * and is thrown as an exception.
	 */
	private DeviceList getDeviceList() {
		final DeviceList list = new DeviceList();
		final int result = LibUsb.getDeviceList(null, list);
		if (result < 0) {
			throw new LibUsbException("Unable to get device list", result);
		}

		return list;
	}

	private DeviceDescriptor getDeviceDescriptor(final Device device) {
		final DeviceDescriptor descriptor = new DeviceDescriptor();
		final int result = LibUsb.getDeviceDescriptor(device, descriptor);
		// Any result other than SUCCESS is thrown, so findCameras aborts its scan and the finally
		// block still frees the list.
		if (result != LibUsb.SUCCESS) {
			throw new LibUsbException("Unable to read device descriptor", result);
		}

		return descriptor;
	}

	/**
	 * A device matches when both ids equal one table entry. For example, vendor 16981 with product
	 * 4096 matches the first CAM_STORAGE_MODE entry, while vendor 16981 with product 1 matches
	 * only CAM_CMD_MODE. An empty table matches nothing.
	 */
	private boolean isDeviceAllowed(final UsbVidPid[] allowed, final DeviceDescriptor deviceDescriptor) {
		boolean found;

		for (final UsbVidPid id : allowed) {
			found = deviceDescriptor.idVendor() == id.getVid() && deviceDescriptor.idProduct() == id.getPid();

			if (found) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns 0 when no slot is registered for the path.
	 */
	private long findSlotNumber(final String path) {
		final Slot slot = slotControlService.findByPath(path);

		if (null != slot) {
			return slot.getSlotNumber();
		}

		return 0;
	}
	
	/**
	 * All collaborators arrive through this constructor and are kept in final fields.
	 */
	public UsbCameraToolbox(
			final Config config, 
			final EventsFactory eventsFactory, 
			final VersionHandler versionHandler,
			final UsbCameraHelper usbCameraHelper,
			final SlotControlService slotControlService,
			final EventControlService eventControlService,
			final CameraControlService cameraControlService
	) {
		this.config = config;
		this.eventsFactory = eventsFactory;
		this.versionHandler = versionHandler;
		this.usbCameraHelper = usbCameraHelper;
		this.slotControlService = slotControlService;
		this.eventControlService = eventControlService;
		this.cameraControlService = cameraControlService;
	}

}
