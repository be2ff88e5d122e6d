/*
 * Mutable snapshot of USB cameras. It maps each source to its camera, groups sources by command or
 * storage mode, and lists the cameras inserted and ejected. Lombok generates accessors, and the
 * setters return this for chaining.
 */
package ru.solnovex.spo.primitives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CamerasData {

	private Map<UsbCameraSource, UsbCamera> allCameras = new HashMap<>();
	private List<UsbCameraSource> cmdMode = new ArrayList<>();
	private List<UsbCameraSource> storageMode = new ArrayList<>();

	private List<UsbCamera> inserted = new ArrayList<>();
	private List<UsbCamera> ejected = new ArrayList<>();

	public void putToAll(UsbCameraSource usbCameraSource, UsbCamera usbCamera) {
		allCameras.put(usbCameraSource, usbCamera);
	}

	public void insert(UsbCamera usbCamera) {
		inserted.add(usbCamera);
	}

	public void eject(UsbCamera usbCamera) {
		ejected.add(usbCamera);
	}

	/**
	 * List removal drops only the first equal element and does nothing when the camera is absent.
	 */
	public void removeFromInserted(UsbCamera usbCamera) {
		inserted.remove(usbCamera);
	}

	public void removeFromEjected(UsbCamera usbCamera) {
		ejected.remove(usbCamera);
	}
}
