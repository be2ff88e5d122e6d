/*
 * Operations each USB camera driver offers: init and kill open and release the device, isValid and
 * getLastError report the outcome, and the rest run camera commands.
 */
package ru.solnovex.spo.camera;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.enums.DriveError;

public interface IUsbCameraDriver {
	void init();

	void kill();

	boolean isValid();

	DriveError getLastError();

	boolean auth(String password);

	String readId();

	boolean setId(String id);

	int readBatteryCharge();

	boolean syncTime();

	boolean switchToStorage();

	boolean setParameters(Config config, Camera cam);

	String getDefaultPassword();

	String getDefaultId();

	String getModelName();

	ICameraUidGenerator getUidGenerator();
}
