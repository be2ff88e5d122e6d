/*
 * Drives a 7412 USB camera with short text commands of the form "@Xxx;" or
 * "@Xxx;<length>;<payload>;#". Each command is sent through usbSend and judged by the prefix of
 * the reply text. Command methods check the inherited valid flag first and fail without any I/O
 * when it is false. setParameters combines them: it always syncs the clock, and it pushes
 * segmentation, photo and video resolution settings only when the configuration is newer than the
 * camera's record.
 */
package ru.solnovex.spo.camera.Model7412;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.slf4j.Logger;
import org.usb4java.Device;
import org.usb4java.DeviceHandle;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.solnovex.spo.camera.BaseUsbCameraDriver;
import ru.solnovex.spo.camera.ICameraUidGenerator;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.enums.CameraResolution;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.toolbox.UsbUtils;

/**
 * Dedicated control driver for 7412 camera modification
 */
public class UsbCameraDriver7412 extends BaseUsbCameraDriver {

	private final static String MODEL_NAME = "7412";
	private final static String DEFAULT_PASSWORD = "00000000";
	private final static String DEFAULT_ID = "0000000";

	public UsbCameraDriver7412(Device device, UsbCamera camera, UsbCameraSource source, int pause, int switchPause, int interfaceNumber) {
		super(device, camera, source, pause, switchPause, interfaceNumber);
	}

	@Override
	public int readBatteryCharge(){
		if(!valid)
			return 0;

		pause();
		try
		{
			// The charge is the run of leading digits in the second ';' field, so "@Rpl;85;#"
			// gives 85. If there are no such digits, parseInt throws and the catch returns 0.
			String result = usbSend(handle, "@Rpl;", source);
			if(null != result && result.trim().startsWith("@Rpl;")) {
				String[] arr = result.trim().split(";");
				StringBuilder sb = new StringBuilder();
				for(int i = 0;i < arr[1].length();i++) {
					char c = arr[1].charAt(i);
					if(!Character.isDigit(c))
						break;
					sb.append(c);
				}
				int charge = Integer.parseInt(sb.toString());
				return charge;
			} else
				return 0;
		} catch(Exception e) {
			log().error("", e);
			return 0;
		}
	}

	@Override
	public String readId(){
		if(!valid)
			return null;
		pause();
		String camId = usbSend(handle, "@Gdv;", source);
		// For a recognised reply, the ID is the third ';' field with its last character dropped.
		// Any other reply, including null, is returned unchanged.
		if(null != camId && camId.trim().startsWith("@Gdv;")) {
			String[] arr = camId.trim().split(";");
			camId = arr[2];
			camId = camId.substring(0, camId.length() - 1);
		}
		return camId;
	}

	@Override
	public boolean setId(String camId){
		if(!valid || null == camId)
			return false;
		camId = camId.trim();
		// The ID is trimmed, capped at 7 characters, and sent after its length, so "ABC" becomes
		// "@Sdv;3;ABC;#".
		camId = camId.substring(0, Math.min(7, camId.length()));
		if(camId.length() < 1)
			return false;
		pause();
		String result = usbSend(handle, "@Sdv;" + camId.length() + ";" + camId + ";#", source);
		if(null != result) {
			boolean idOk = result.trim().startsWith("@Sdv;OK");
			return idOk;
		} else
			return false;
	}

	@Override
	public boolean syncTime(){
		if(!valid)
			return false;

		pause();
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat time = new SimpleDateFormat("HHmmss");

		// One Date feeds both commands, so the date and time describe the same instant. The time
		// is sent only if the date command got a reply, and success is read from the time reply
		// alone.
		Date now = new Date();
		String result = usbSend(handle, "@Sdt;8;" + date.format(now) + ";#", source);
		if(null != result)
			result = usbSend(handle, "@Stm;6;" + time.format(now) + ";#", source);
		else
			return false;
		if(null != result)
			return result.trim().startsWith("@Stm;");
		else
			return false;
	}

	@Override
	public String queryTime(){
		if(!valid)
			return null;
		pause();
		return usbSend(handle, "@Gst;", source);
	}

	@Override
	public String queryDate(){
		if(!valid)
			return null;
		pause();
		return usbSend(handle, "@Gsd;", source);
	}

	@Override
	public boolean auth(String password){
		log().info(" USB AUTH: valid={}", valid);

		if(!valid || null == password)
			return false;

		password = password.trim();
		// Same framing as setId but capped at 8 characters, so "1234" becomes "@Ver;4;1234;#".
		password = password.substring(0, Math.min(8, password.length()));
		if(password.length() < 1)
			return false;
		pause();
		String authString = "@Ver;" + password.length() + ";" + password + ";#";
		String auth = usbSend(handle, authString, source);
		boolean authOk = null != auth && auth.trim().startsWith("@Ver;OK");
		return authOk;
	}

	@Override
	public boolean switchToStorage() {
		if(!valid)
			return false;
		pause();
		try
		{
			// Waits switchPause milliseconds on top of pause(). An interrupt just ends the wait
			// early.
			Thread.sleep(switchPause);
		} catch(InterruptedException e)
		{
		}
		String result = usbSend(handle, "@ATH;", source);
		return null != result && result.trim().startsWith("@ATH;OK");
	}

	@Override
	public boolean setSegmentationLength(int minutes){
		if(!valid)
			return false;

		// Snaps the request to a supported length: below 1 becomes 1, 1 to 3 stay as they are, 4
		// to 9 become 5, 10 to 19 become 10, 20 to 29 become 20, and 30 or more become 30.
		if(minutes < 1)
			minutes = 1;
		else if(minutes < 1 || minutes > 3)
			if(minutes >= 4 && minutes < 10)
				minutes = 5;
			else if(minutes >= 10 && minutes < 20)
				minutes = 10;
			else if(minutes >= 20 && minutes < 30)
				minutes = 20;
			else if(minutes >= 30)
				minutes = 30;

		String cmd;
		// For example, 7 minutes snaps to 5, which gives code "3" and the command
		// "@Srt;8;00002300;#".
		switch(minutes)
		{
		case 1:
			cmd = "0";
			break;
		case 2:
			cmd = "1";
			break;
		case 3:
			cmd = "2";
			break;
		case 5:
			cmd = "3";
			break;
		case 10:
			cmd = "4";
			break;
		case 20:
			cmd = "5";
			break;
		case 30:
			cmd = "6";
			break;
		default:
			cmd = "4";
			break;
		}
		// check existing setting before set new one
		String requestCmd = "@Grt;";
		String requestResult = usbSend(handle, requestCmd, source);
		// Character 8 of the @Grt reply is read as the current segmentation code. If it already
		// matches, nothing is written and the call reports success.
		if(requestResult != null && requestResult.length() > 8 && requestResult.substring(8).startsWith(cmd))
			return true;
		
		cmd = "@Srt;8;00002" + cmd + "00;#";
		pause();
		String result = usbSend(handle, cmd, source);

		if(null != result)
			return result.trim().startsWith("@Srt;OK");
		else
			return false;
	}

	@Override
	public boolean setPhotoResolution(int index){
		if(!valid)
			return false;

		String cmd;
		// Indexes 6 down to 0 map to codes "0" up to "6", and any other index falls back to "6".
		switch(index)
		{
		case 6:
			cmd = "0";
			break;
		case 5:
			cmd = "1";
			break;
		case 4:
			cmd = "2";
			break;
		case 3:
			cmd = "3";
			break;
		case 2:
			cmd = "4";
			break;
		case 1:
			cmd = "5";
			break;
		case 0:
			cmd = "6";
			break;
		default:
			cmd = "6";
			break;
		}
		// check existing setting before set new one
		String requestCmd = "@Grt;";
		String requestResult = usbSend(handle, requestCmd, source);
		// Reads character 9 of the @Grt reply, one position after the segmentation code. Index 2,
		// for example, gives code "4" and the command "@Srt;8;00003400;#".
		if(requestResult != null && requestResult.length() > 9 && requestResult.substring(9).startsWith(cmd))
			return true;
		cmd = "@Srt;8;00003" + cmd + "00;#";
		pause();
		String result = usbSend(handle, cmd, source);

		if(null != result)
			return result.trim().startsWith("@Srt;OK");
		else
			return false;
	}

	private int resolutionToCameraId(CameraResolution cr)
	{
		switch (cr)
		{
		case CR_848x480_30P: return 6;
		case CR_1280x720_30P: return 5;
		case CR_1280x720_60P: return 4;
		case CR_1920x1080_45P: return 3;
		case CR_1920x1080_30P: return 2;
		case CR_2304x1296_30P: return 1;
		case CR_2560x1080_30P: return 0;

		// Resolutions not listed fall back to 6, the same id as 848x480.
		default: return 6;
		}
	}
	@Override
	public boolean setVideoResolutionHiLo(CameraResolution crHi, CameraResolution crLo)
	{
		if(!valid) return false;
		int lo = resolutionToCameraId(crLo);
		int hi = resolutionToCameraId(crHi);
		// For example, if both are 1280x720_30P they map to 5. Since hi is not 6, lo becomes 6 and
		// the payload starts with "65".
		if (lo == hi)
		{
			log().warn(" USB: wrong camera resolution: hi/lo can not be equal ({})", lo);
			// hi and lo must differ: move one of them by a single step
			if (6 == hi) hi--;
			else lo++;
		}
		// payload: low id digit, high id digit, then zero padding
		String cmd = "@Vrs;8;" + lo + hi + "000000;#";
		pause();
		String result = usbSend(handle, cmd, source);
		if(null == result)
			return false;

		return result.trim().startsWith("@Vrs;OK");
	}

	private String usbSend(DeviceHandle handle, String cmd, UsbCameraSource source){
		try
		{
			// Any exception becomes null, so callers only need a null check. A libusb timeout is
			// recorded in lastError as ERR_TIMEOUT and other libusb errors as ERR_USB_LAYER, while
			// other exceptions leave lastError unchanged.
			return UsbUtils.sendData(handle, cmd, source);
		} catch(Exception e)
		{
			if(e instanceof LibUsbException){
				int code = ((LibUsbException)e).getErrorCode();
				switch(code){
				case LibUsb.ERROR_TIMEOUT:
					lastError = DriveError.ERR_TIMEOUT;
					break;
				default:
					lastError = DriveError.ERR_USB_LAYER;
					break;
				}
			}
			return null;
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
	public ICameraUidGenerator getUidGenerator() {
		return new ICameraUidGenerator() {
			@Override
			public String generateCameraUid() {
				// Draws seven characters from a 62-character alphabet. Because nextFloat is below
				// 1, the index stays within 0 to 61.
				int len = 7;
				String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
				StringBuilder salt = new StringBuilder();
				Random rnd = new Random();
				while (salt.length() < len) { // length of the random string.
					int index = (int) (rnd.nextFloat() * SALTCHARS.length());
					salt.append(SALTCHARS.charAt(index));
				}
				return salt.toString();
			}
		};
	}

	@Override
	public String getModelName() {
		return MODEL_NAME;
	}

	@Override
	public boolean setParameters(Config config, Camera cam) {
		Long settingsTs = config.getSettingsTs();
		String camId = cam.getUid();

		// A missing config timestamp counts as 0 and a missing camera timestamp as -1. A camera
		// that was never stamped therefore still gets settings even when the config has no
		// timestamp.
		if(null == settingsTs)
			settingsTs = 0L;
		long cameraSettingsTs = -1L;
		log().info("Camera uid: {} doing time sync", camId);
		// Time sync runs on every call whatever the timestamps are, and its results are only
		// logged.
		syncTime();
		String cam_time = queryTime();
		String cam_date = queryDate();
		log().info("Camera uid: {} time sync result: {} {}", camId, cam_date, cam_time);
		if(null != cam.getSettingsTime())
			cameraSettingsTs = cam.getSettingsTime().getTime();
		if(cameraSettingsTs < settingsTs) {
			log().info("Camera uid: {} uploading fresh settings... ", camId);
			// The &= form still calls each remaining setter after one fails. The camera is stamped
			// with the config time only when all three succeed, so a failed upload is attempted
			// again on the next call.
			boolean ok = setSegmentationLength(config.getSettings().getCameraSettingsVideoDuration());
			ok &= setPhotoResolution(config.getSettings().getCameraSettingsPhotoResolution());
			ok &= setVideoResolutionHiLo(CameraResolution.getByName(config.getSettings().getCameraSettingsVideoResolution()),
					CameraResolution.getByName(config.getSettings().getCameraSettingsVideoResolutionLow()));
			if(!ok)
				return false;
			cam.setSettingsTime(new Timestamp(settingsTs));
		}
		return true;
	}

	private Logger log(){
		return SlotLoggerFactory.get(source);
	}
}
