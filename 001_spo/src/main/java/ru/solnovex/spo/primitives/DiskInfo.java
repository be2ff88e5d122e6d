/*
 * Mutable description of a disk device. A new instance knows only the device path; the mount point
 * and name start as empty strings and the USB flag as false. Setters fill these in later.
 */
package ru.solnovex.spo.primitives;

public class DiskInfo {

	private String device;
	private String mountPoint;
	private String name;
	private boolean isUSB;

	public DiskInfo(final String device) {
		this.device = device;
		this.mountPoint = "";
		this.name = "";
		this.isUSB = false;
	}

	public String getDevice() {
		return this.device;
	}

	public String getMountPoint() {
		return this.mountPoint;
	}

	public String getName() {
		return this.name;
	}

	public boolean isUSB() {
		return this.isUSB;
	}

	public void setDevice(final String device) {
		this.device = device;
	}

	public void setMountPoint(final String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setUSB(final boolean isUSB) {
		this.isUSB = isUSB;
	}
}
