/*
 * Drives one camera model over USB. Each operation builds a request packet and hands it to send,
 * which writes it with one vendor control transfer, reads the reply with a second transfer and
 * lets the packet parse that reply. Most operations first return a failure value when the
 * inherited valid flag is false, and they call pause() before each exchange. setParameters
 * combines the operations. It always sets the timezone and the clock. It pushes GPS, volume,
 * segment length and resolution only when the configuration's settings timestamp is newer than the
 * one stored on the camera record. It stores that timestamp only when all four uploads succeed.
 */
package ru.solnovex.spo.camera.Model7410;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import org.usb4java.Device;
import org.usb4java.DeviceHandle;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.solnovex.spo.camera.BaseUsbCameraDriver;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_EnterUdisk;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_GetBatteryCharge;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_GetDateTime;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_GetId;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_Login;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_SetDateTime;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_SetGps;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_SetId;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_SetResolution;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_SetSegmentationLength;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_SetSoundLevel;
import ru.solnovex.spo.camera.Model7410.packets.Packet7410_SetTimezone;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.enums.CameraResolution;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.toolbox.TimezoneUtils;
import ru.solnovex.spo.toolbox.Utils;

public class UsbCameraDriver7410 extends BaseUsbCameraDriver {
	private static final String MODEL_NAME = "7410";
	/**
	 * Six characters long, the same maximum length that auth cuts a password to.
	 */
	private static final String DEFAULT_PASSWORD = "000000";
	/**
	 * Five characters long, the same maximum length that setId cuts an id to.
	 */
	private static final String DEFAULT_ID = "00000";	

	public UsbCameraDriver7410(Device device, UsbCamera camera, UsbCameraSource source, int pause, int switchPause, int interfaceNumber) {
		super(device, camera, source, pause, switchPause, interfaceNumber);
	}

	@Override
	public int readBatteryCharge() {
		// Zero is returned both when the driver is invalid and when the exchange fails, so callers
		// cannot tell a failure from a reported charge of zero.
		if (!valid) {
			return 0;
		}
		pause();
		Packet7410_GetBatteryCharge packet = new Packet7410_GetBatteryCharge();
		boolean result = this.send(handle, packet);
		if (result) {
			return packet.getCharge();
		} else {
			return 0;
		}
	}

	@Override
	public String readId() {
		if (!valid) {
			return null;
		}
		pause();
		Packet7410_GetId packet = new Packet7410_GetId();
		boolean result = this.send(handle, packet);
		if (result) {
			String id = packet.getId();
			if (null != id && id.length() >= 1) { 
				// Only the first five characters of the reply are kept, which is the same length
				// setId writes.
				return id.substring(0, 5);
				}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public boolean setId(String id) {
		if (!valid || null == id) {
			return false;
		}
		// Trimming comes before truncation, so " 1234567 " becomes "12345", and a blank id ends up
		// empty and is rejected below.
		id = id.trim();
		id = id.substring(0, Math.min(5, id.length()));
		if (id.length() < 1) {
			return false;
		}
		pause();
		Packet7410_SetId packet = new Packet7410_SetId(id, "");
		return send(handle, packet);
	}

	@Override
	public boolean syncTime() {
		if (!valid) {
			return false;
		}
		pause();
		// Sends the host's current time. setParameters sets the timezone before calling this so
		// that the camera reads the clock in the right zone.
		Packet7410_SetDateTime packet = new Packet7410_SetDateTime(new Date());
		return this.send(handle, packet);
	}

	@Override
	public String queryTime() {
		if (!valid) {
			return null;
		}
		pause();
		Packet7410_GetDateTime packet = new Packet7410_GetDateTime();
		if (this.send(handle, packet)) {
			// queryTime and queryDate each do their own exchange, so reading both values costs two
			// round trips and two pauses.
			return packet.getDateTime().getTime();
		} else {
			return null;
		}
	}

	@Override
	public String queryDate() {
		if (!valid) {
			return null;
		}
		pause();
		Packet7410_GetDateTime packet = new Packet7410_GetDateTime();
		if (this.send(handle, packet)) {
			return packet.getDateTime().getDate();
		} else {
			return null;
		}
	}

	@Override
	public boolean auth(String password) {
		SlotLoggerFactory.get(source).info(" USB7410 AUTH: valid= {} ", valid);
		if (!valid || null == password) {
			return false;
		}
		// Trimming happens before the cut to six characters, so " 1234567" logs in as "123456",
		// and a blank password is rejected without contacting the device.
		password = password.trim();
		password = password.substring(0, Math.min(6, password.length()));
		if (password.length() < 1) {
			return false;
		}
		pause();
		IPacket7410 packet = new Packet7410_Login(password);
		boolean authOk = this.send(handle, packet);
		return authOk;
	}

	@Override
	public boolean switchToStorage() {
		if (!valid) {
			return false;
		}
		pause();
		// дополнительная пауза перед переключением в режим накопителя
		try {
			// This wait comes on top of the usual pause. If the thread is interrupted, the wait
			// ends early and the switch still goes ahead.
			Thread.sleep(switchPause);
		} catch (InterruptedException e) {
			// nop
		}

		IPacket7410 udiskPacket = new Packet7410_EnterUdisk();
		return send(handle, udiskPacket);
	}

	@Override
	public boolean setSegmentationLength(int minutes) {
		if (!valid) {
			return false;
		}
		pause();
		// Rounds up to the nearest supported length: 5 or less gives 5, 6 to 15 gives 15, and
		// anything larger gives 30. For example, 10 becomes 15 and the switch below sends index 1,
		// while 0 or a negative value becomes 5 and index 0.
		if (minutes <= 5) {
			minutes = 5;
		} else if (minutes > 5 && minutes <= 15) {
			minutes = 15;
		} else if (minutes > 15) {
			minutes = 30;
		}
		byte index = 0;
		switch (minutes) {
		case 5:
			index = 0;
			break;
		case 15:
			index = 1;
			break;
		case 30:
			index = 2;
			break;
		}
		IPacket7410 packet = new Packet7410_SetSegmentationLength(index);
		return send(handle, packet);
	}

	/**
	 *Задать разрешение видео
	 * @param cr максимальное разрешение
	 */
	@Override
	public boolean setVideoResolution(CameraResolution cr) {
		if (!valid) {
			return false;
		}
		// The resolution is mapped to the device's index before the pause, so the wait is not
		// spent on that lookup.
		byte index = Protocol7410.resolutionToId(cr);
		pause();
		Packet7410_SetResolution packet = new Packet7410_SetResolution(index);
		return send(handle, packet);
	}

	/**
	 * Sends the compiled packet as a host-to-device vendor request with an 800 ms timeout, then
	 * reads up to replySize bytes with a device-to-host vendor request with a 5000 ms timeout, and
	 * returns the packet's own parse verdict. A negative libusb return code gives false without
	 * changing lastError. Exceptions are logged and also give false.
	 */
	private boolean send(DeviceHandle handle, IPacket7410 packet) {
		try {
			ByteBuffer sendBuffer = packet.compile();
			{
				// Copying the bytes for the log moves the buffer's position to its end. Resetting
				// the position to 0 makes the following transfer send the whole packet instead of
				// nothing.
				byte[] printBytes = new byte[sendBuffer.remaining()];
				sendBuffer.get(printBytes);
				sendBuffer.position(0);
				SlotLoggerFactory.get(source).info(" USB7410: send( {} ) {}", printBytes.length, Utils.bytesToHex(printBytes));
			}

			int result = LibUsb.controlTransfer(handle, (byte) 0x40, (byte) 0x55, (short) 0xaa, (short) 0x00, sendBuffer,
					800);
			if (result < 0) {
				SlotLoggerFactory.get(source).info(" USB7410: send result = {}", result);
				return false;
			}

			// The reply buffer is sized by the packet. The transfer may return fewer bytes, and
			// only the count it reports is copied out and parsed.
			ByteBuffer rcvBuf = ByteBuffer.allocateDirect(packet.replySize());
			result = LibUsb.controlTransfer(handle, (byte) 0xc0, (byte) 0x55, (short) 0xaa, (short) 0x00, rcvBuf,
					5000);
			if (result < 0) {
				SlotLoggerFactory.get(source).warn(" USB7410: rcv result = {}", result);
				return false;
			}

			byte[] bytes = new byte[result];
			rcvBuf.get(bytes);

			SlotLoggerFactory.get(source).info(" USB7410: rcvd( {} ) {}", bytes.length, Utils.bytesToHex(bytes));

			return packet.parse(bytes);
		} catch (Exception e) {
			SlotLoggerFactory.get(source).warn("USB7410 interaction failed", e);
			// Only libusb exceptions update lastError, either to the timeout error or to the
			// general USB-layer error. Any other exception, such as one thrown while parsing,
			// leaves lastError unchanged.
			if (e instanceof LibUsbException) {
				LibUsbException ee = (LibUsbException) e;
				int code = ee.getErrorCode();
				switch (code) {
				case LibUsb.ERROR_TIMEOUT:
					this.lastError = DriveError.ERR_TIMEOUT;
					break;
				default:
					this.lastError = DriveError.ERR_USB_LAYER;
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
	/**
	 * Включить GPS
	 * @param enabled вкл / выкл
	 */
	public boolean setGpsEnabled(boolean enabled) {
		IPacket7410 packet = new Packet7410_SetGps(enabled);
		return this.send(this.handle, packet);
	}	

	@Override
	/**
	 * Установить часовой пояс для заданного id
	 * @param timezoneId название таймзоны
	 */
	public boolean setTimezone(String timezoneId) {
		int offset = TimezoneUtils.getHoursOffset(timezoneId);
		if (offset < -12) {
			offset = 12;
		} else if (offset > 12) {
			offset = 12;
		}
		// The device takes the hour offset shifted by 12, so UTC+3 is sent as 15 and UTC-5 as 7.
		// An offset above 12 is capped first, which gives a largest raw value of 24.
		int raw = offset + 12;
		IPacket7410 packet = new Packet7410_SetTimezone(raw);
		return this.send(handle, packet);
	}
	
	@Override
	public boolean setVolumePercent(int percent) {
		int index;
		// Maps the percentage onto five steps that are three apart. Below 25 gives 0, 25 to 49
		// gives 3, 50 to 74 gives 6, 75 to 99 gives 9, and 100 or more gives 12. For example, 60
		// gives 6 and a negative percentage gives 0.
		if (percent < 25) { 
			index = 0;
		} else if (percent >= 25 && percent < 50) {
			index = 3;
		} else if (percent >= 50 && percent < 75) {
			index = 6;
		} else if (percent >= 75 && percent < 100) {
			index = 9;		
		} else {
			index = 12;		
		}	
		IPacket7410 packet = new Packet7410_SetSoundLevel(index);
		return this.send(this.handle, packet);
	}
	
	/**
	 * Возвращает название модели
	 * @return название модели
	 */
	@Override
	public String getModelName() {
		return MODEL_NAME;
	}
	
	@Override
	public boolean setParameters(Config config, Camera cam) {
		// Загрузим настройки конфига и времени его загрузки
		Long settingsTs = config.getSettingsTs();
		String camId = cam.getUid();
		// With a missing timestamp treated as 0, a camera with no recorded settings time (-1)
		// still gets the upload, while any camera with a recorded time is treated as up to date.
		if (null == settingsTs) { // если не установлено - ставим предельно плохое
			settingsTs = 0L;
		}
		// Время последней выгрузки настроек в камеру, -1 если неизвестно
		long cameraSettingsTs = -1;
		// Первый этап - безусловные настройки
		{ // Установка таймзоны
			String tzid = TimeZone.getDefault().getID();			
			SlotLoggerFactory.get(source).info("Camera uid: {} set timezone to {}", camId, tzid);
			// The results of setTimezone and syncTime are not checked. A failure only shows up in
			// the time and date logged just below.
			this.setTimezone(tzid);
			SlotLoggerFactory.get(source).info("Camera uid: {} doing time sync", camId);
			this.syncTime();
			// Для вывода в лог
			String cam_time = this.queryTime();
			String cam_date = this.queryDate();
			SlotLoggerFactory.get(source).info("Camera uid: {} time sync result: {} {}", camId, cam_date, cam_time);
		}
		// Второй этап - Проверка и выгрузка аппаратных настроек 
		{
			if (null != cam.getSettingsTime()) {
				cameraSettingsTs = cam.getSettingsTime().getTime();
			}
			// Uploads only when the camera's record is older. For example, a camera stamped 1000
			// with a configuration stamped 2000 is updated, while equal stamps are skipped.
			if (cameraSettingsTs < settingsTs) {
				boolean gpsEnabled = config.getSettings().getCameraSettingsGpsEnabled();
				SlotLoggerFactory.get(source).info("Camera uid: {} set GPS {}...", camId, gpsEnabled ? "ON" : "OFF");
				boolean uploaded = this.setGpsEnabled(gpsEnabled);
				int volumePercent = config.getSettings().getCameraSettingsVolumePercent();
				SlotLoggerFactory.get(source).info("Camera uid: {} set sound volume percent: {}...", camId, volumePercent);
				// The non-short-circuit &= makes every setter run even after an earlier one fails.
				// If any of them fails, the camera's timestamp is left alone, so the next call
				// retries all four.
				uploaded &= this.setVolumePercent(volumePercent);
				SlotLoggerFactory.get(source).info("Camera uid: {} uploading fresh settings... ", camId);
				uploaded &= this.setSegmentationLength(config.getSettings().getCameraSettingsVideoDuration());			
				uploaded &= this.setVideoResolution(CameraResolution.getByName(config.getSettings().getCameraSettingsVideoResolution()));
				if (!uploaded) {
					return false;
				}
				// The configuration's own timestamp is stored rather than the current time, so the
				// next call with an unchanged configuration finds equal stamps and skips the
				// upload.
				cam.setSettingsTime(new Timestamp(settingsTs));
			}
		}		
		return true;
	}	
	
}
