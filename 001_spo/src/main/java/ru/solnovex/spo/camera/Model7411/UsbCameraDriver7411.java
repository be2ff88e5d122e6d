/*
 * Drives a 7411 camera through vendor USB control transfers. Each camera operation returns early
 * when the base driver is not valid, then calls pause(), builds a Packet7411 command and passes it
 * to send. send writes the packet, reads back up to replySize bytes and lets the packet parse
 * them. setParameters syncs the clock, reads the time and date back for the log, and moves the
 * camera's settings timestamp forward when the config timestamp is newer. Battery charge is never
 * queried from the device.
 */
package ru.solnovex.spo.camera.Model7411;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Date;

import org.usb4java.Device;
import org.usb4java.DeviceHandle;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.solnovex.spo.camera.BaseUsbCameraDriver;
import ru.solnovex.spo.camera.Model7411.packets.Packet7411_EnterUdisk;
import ru.solnovex.spo.camera.Model7411.packets.Packet7411_GetDateTime;
import ru.solnovex.spo.camera.Model7411.packets.Packet7411_GetId;
import ru.solnovex.spo.camera.Model7411.packets.Packet7411_Login;
import ru.solnovex.spo.camera.Model7411.packets.Packet7411_SetDateTime;
import ru.solnovex.spo.camera.Model7411.packets.Packet7411_SetId;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.toolbox.Utils;

public class UsbCameraDriver7411 extends BaseUsbCameraDriver {

	private static final String MODEL_NAME = "7411";
	private static final String DEFAULT_PASSWORD = "000000";
	private static final String DEFAULT_ID = "00000";
	
	@Override
	public String getModelName() {
		return MODEL_NAME;
	}
	
	public UsbCameraDriver7411(Device device, UsbCamera camera, UsbCameraSource source, int pause, int switchPause, int interfaceNumber) {
		super(device, camera, source, pause,switchPause,interfaceNumber);
	}

	@Override
	public int readBatteryCharge() {
		if (!valid)
			return 0;
		pause();
		return 0;
	}



	@Override
	public String readId() {
		if (!valid)
			return null;
		pause();
		Packet7411_GetId packet = new Packet7411_GetId();
		boolean result = send(handle, packet);
		if (result) {
			String id = packet.getId();
			// A null or empty id in the reply is reported as null, the same way a failed transfer
			// is.
			if (null != id && id.length()>=1)
				return id.substring(0,Protocol7411.MAX_ID_LEN);
			else
				return null;
		} else
			return null;
	}

	

	@Override
	public boolean setId(String id) {
		if (!valid || null==id)
			return false;
		// The id is trimmed and then cut to MAX_ID_LEN. An id that is empty after trimming is
		// refused before any USB traffic, and SetId gets an empty string as its second argument.
		id=id.trim();
		if (id.length()>Protocol7411.MAX_ID_LEN)
			id=id.substring(0,Protocol7411.MAX_ID_LEN);
		if (id.length()<1)
			return false;
		pause();
		Packet7411_SetId packet = new Packet7411_SetId(id,"");
		return send(handle, packet);
	}

	@Override
	public boolean syncTime() {
		if (!valid)
			return false;
		pause();
		Packet7411_SetDateTime packet = new Packet7411_SetDateTime(new Date());
		return send(handle, packet);
	}

	@Override
	public String queryTime() {
		if (!valid)
			return null;
		pause();
		Packet7411_GetDateTime packet = new Packet7411_GetDateTime();
		
		// Time and date each make their own GetDateTime round trip, so setParameters reads the
		// clock twice.
		if (send(handle, packet))
			return packet.getDateTime().getTime();

		return null;
	}

	@Override
	public String queryDate() {
		if (!valid)
			return null;
		pause();
		Packet7411_GetDateTime packet = new Packet7411_GetDateTime();
		if (send(handle, packet))
			return packet.getDateTime().getDate();

		return null;
	}

	@Override
	public boolean auth(String password) {
		// Logged before the validity check, so refused calls still leave a trace.
		SlotLoggerFactory.get(source).info(" USB7411 AUTH: valid= {}", valid);
		if (!valid || null==password)
			return false;
		// The password gets the same handling as setId: it is trimmed, cut to MAX_PASSWORD_LEN,
		// and refused when empty.
		password=password.trim();
		if (password.length()>Protocol7411.MAX_PASSWORD_LEN)
			password=password.substring(0,Protocol7411.MAX_PASSWORD_LEN);
		if (password.length()<1)
			return false;
		pause();
		IPacket7411 packet = new Packet7411_Login(password);
		boolean authOk = send(handle, packet);		
		return authOk;
	}
	

	@Override
	public boolean switchToStorage() {
		if (!valid)
			return false;
		pause();
		// Waits switchPause ms on top of pause(). An interrupt ends the wait early and is
		// swallowed.
		try {Thread.sleep(switchPause);} catch (InterruptedException e) {}
		IPacket7411 udiskPacket = new Packet7411_EnterUdisk();
		// This makes camera to enter mass storage mode. 
		return send(handle, udiskPacket);
	}

	private boolean send(DeviceHandle handle, IPacket7411 packet) {
		try {
			ByteBuffer sendBuffer = packet.compile();

			// Copying the bytes out for the log moves the position to the limit. Resetting it to 0
			// lets controlTransfer send the whole packet.
			byte[] printBytes = new byte[sendBuffer.remaining()];
			sendBuffer.get(printBytes);
			sendBuffer.position(0);
			SlotLoggerFactory.get(source).warn(" USB7411: send( {} ) {}", printBytes.length, Utils.bytesToHex(printBytes));
			
			// Vendor OUT request 0x55, value 0xaa, index 0, with an 800 ms timeout. A negative
			// result is a libusb error code and returns false without setting lastError.
			int result = LibUsb.controlTransfer(handle, (byte) (LibUsb.REQUEST_TYPE_VENDOR | LibUsb.ENDPOINT_OUT), (byte)0x55, (short)0xaa, (short) 0, sendBuffer, 800);
			if (result < 0) {
				SlotLoggerFactory.get(source).warn(" USB7411: send result = {}", result);
				return false;
			}
	
			ByteBuffer rcvBuf = ByteBuffer.allocateDirect(packet.replySize());
			
			// The IN transfer uses the same request with a 1000 ms timeout. Its result is the
			// number of bytes actually received, which can be fewer than replySize.
			result = LibUsb.controlTransfer(handle, (byte) (LibUsb.REQUEST_TYPE_VENDOR | LibUsb.ENDPOINT_IN), (byte)0x55,(short)0xaa, (short) 0, rcvBuf, 1000);
	
			if (result < 0) {
				SlotLoggerFactory.get(source).warn(" USB7411: rcv result = {}", result);
				return false;
			}
			// Only the received count is copied, so parse sees the true reply length.
			byte[] bytes = new byte[result];
			rcvBuf.get(bytes);
			SlotLoggerFactory.get(source).warn(" USB7411: rcvd( {} ) {}",bytes.length, Utils.bytesToHex(bytes));
			return packet.parse(bytes);
		
		} catch (Exception e) {
			SlotLoggerFactory.get(source).error("USB7411 interaction failed", e);
			// Only a LibUsbException sets lastError: a timeout gives ERR_TIMEOUT and any other
			// code gives ERR_USB_LAYER. Other exceptions leave lastError unchanged, and every path
			// returns false.
			if (e instanceof LibUsbException) {
				LibUsbException ee = (LibUsbException)e;
				int code = ee.getErrorCode();
				switch (code) {
				
				case LibUsb.ERROR_TIMEOUT: 
					lastError = DriveError.ERR_TIMEOUT;
					break;
				default: 
					lastError = DriveError.ERR_USB_LAYER;
				}
			}
			return false;
		}
	}
	
	@Override
	public String getDefaultPassword() {
		return DEFAULT_PASSWORD;
	}

	@Override
	public String getDefaultId() {
		return DEFAULT_ID;
	}
	
	@Override
	public boolean setParameters(Config config, ru.solnovex.spo.crm.model.Camera cam) {
		Long settingsTs = config.getSettingsTs();
		String camId = cam.getUid();
		
		// A missing config timestamp counts as 0. A camera with no settings time stays at -1, so
		// any non-negative config timestamp is newer. For example, null and null gives -1 < 0, and
		// the camera gets Timestamp(0).
		if (null==settingsTs)
			settingsTs = 0l;
		long cameraSettingsTs = -1l;


		// SYNC TIME
		SlotLoggerFactory.get(source).info("Camera uid: {} doing time sync", camId);
		// Sync and query results are only logged, and the method returns true whatever they were.
		syncTime();
		String cam_time = queryTime();
		String cam_date = queryDate();
		
		SlotLoggerFactory.get(source).info("Camera uid: {} time sync result: {} {}", camId,cam_date, cam_time);

		
		if (null!=cam.getSettingsTime())
			cameraSettingsTs = cam.getSettingsTime().getTime();
		

		if (cameraSettingsTs<settingsTs) {
			 SlotLoggerFactory.get(source).info("Camera uid: {} uploading fresh settings... ", camId);
			 // Only the camera record's timestamp is updated here; no settings packet is sent to
			 // the device.
			 cam.setSettingsTime(new Timestamp(settingsTs));
		}
		return true;
	}

	
}
