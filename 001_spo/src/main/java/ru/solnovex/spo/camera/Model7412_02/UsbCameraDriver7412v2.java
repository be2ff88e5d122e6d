/*
 * Drives one USB camera model by exchanging JSON packets with it: each device operation checks the
 * inherited valid flag, waits through pause(), serialises a packet with Jackson and hands the text
 * to UsbUtils over the inherited handle and source, which returns the camera's reply text.
 * Configuration setters first read the camera's current values and write only when they differ,
 * then compare the values the camera echoes back. setParameters ties these together: it syncs the
 * clock and, when the configuration timestamp is newer than the camera's, applies six settings
 * groups, recording the new timestamp only if all of them succeed. Most failed exchanges end in
 * cleanBuffer, which drains leftover bytes from the IN endpoint, and USB errors are recorded in
 * the inherited lastError.
 */
package ru.solnovex.spo.camera.Model7412_02;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.sql.Timestamp;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import lombok.val;
import org.slf4j.Logger;
import org.usb4java.Device;
import org.usb4java.DeviceHandle;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.solnovex.spo.camera.BaseUsbCameraDriver;
import ru.solnovex.spo.camera.ICameraUidGenerator;
import ru.solnovex.spo.camera.Model7412_02.dto.ButtonConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.ExtCamVideoConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.GpsConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.JpegConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.LightConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.MainVideoConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.RecordConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.TimeConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.UserConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Auth;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_ButtonConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_ExtCamVideoConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_GpsConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_JpegConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_LightConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_MainVideoConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_RecordConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_TimeConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Cfg_UserConfig;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_Status;
import ru.solnovex.spo.camera.Model7412_02.packets.Packet7412v2_SwitchToStorage;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.enums.CameraResolution;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.toolbox.UsbUtils;

public class UsbCameraDriver7412v2 extends BaseUsbCameraDriver {

    private static final String MODEL_NAME = "7412v2";
    /**
     * Capacity of one read from the IN endpoint: 64 * 1024 = 65536 bytes, which is the most a
     * single reply can return here.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Eight characters, the same as the longest password auth will send.
     */
    private static final String DEFAULT_PASSWORD = "00000000";
    /**
     * Seven characters, the same as the longest id setId accepts and the length of the generated
     * camera UID.
     */
    private static final String DEFAULT_ID = "0000000";

    /**
     * switchPause is later passed to Thread.sleep in switchToStorage, so it is in milliseconds.
     */
    public UsbCameraDriver7412v2(Device device, UsbCamera camera, UsbCameraSource source, int pause, int switchPause, int interfaceNumber) {
        super(device, camera, source, pause, switchPause, interfaceNumber);
    }

    @Override
    public boolean auth(String password) {

        // The outcome of auth depends on request.check comparing the camera's reply with the
        // packet that was sent.
        log().info(" USB AUTH: valid={}", valid);
        if (!valid || null == password) return false;
        // The trimmed text is used only when it is longer than eight characters, and then it is
        // cut to eight; "abcdefghij" is sent as "abcdefgh", but " 1234 " goes out untrimmed with
        // its spaces.
        if (password.trim().length() > 8) password = password.trim().substring(0, 8);
        // Only an empty string stops here, because the check runs on the value left by the step
        // above.
        if (password.length() < 1) return false;

        pause();
        try {
            val request = new Packet7412v2_Auth(password);
            val response = send(request);
            return request.check(response);
        } catch (JsonProcessingException ex) {
            // Only serialisation errors reach this catch, because usbSend catches transport
            // failures itself and returns null.
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    @Override
    public String readId() {

        if (!valid) return null;
        pause();
        try {
            // Builds a get request for the user config; the id the camera reports comes back
            // through parseConfig, and any exception gives null.
            val request = new Packet7412v2_Cfg_UserConfig(new UserConfig().setId("")).doGet();
            val response = send(request);
            val parsed = (UserConfig) Protocol7412v2.parseConfig(UserConfig.class, response);
            return parsed.getId();
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return null;
    }

    @Override
    public boolean setId(String id) {

        if (!valid || null == id) return false;
        // Example: " ABCDEFGHI " is trimmed to "ABCDEFGHI" and then cut to "ABCDEFG"; a value that
        // is blank after trimming returns false without any USB traffic.
        id = id.trim();
        if (id.length() > 7) id = id.substring(0, 7);
        if (id.length() < 1) return false;

        pause();
        try {
            val request = new Packet7412v2_Cfg_UserConfig(new UserConfig().setId(id)).doSet();
            val response = send(request);
            val parsed = (UserConfig) Protocol7412v2.parseConfig(UserConfig.class, response);
            // Success means the camera echoed back exactly the id that was sent.
            return parsed.getId().equals(id);
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    @Override
    public int readBatteryCharge() {

        if (!valid) return 0;
        pause();
        try {
            val request = new Packet7412v2_Status().setBattery("");

            // Status request is sent wrapped in a root element
            val response = sendUseRootJson(request);
            val parsed = (Packet7412v2_Status) Protocol7412v2.parse(Packet7412v2_Status.class, response);
            // A reply such as " 85%" is trimmed and loses its percent sign, giving 85; text that
            // does not parse throws, is caught, and yields 0, the same value as an invalid driver.
            return Integer.parseInt(parsed.getBattery().trim().replace("%", ""));
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return 0;
    }

    @Override
    public boolean syncTime() {

        if (!valid) return false;
        pause();
        try {
            // getRawOffset excludes daylight saving; for example, UTC+3 gives 10_800_000 ms /
            // 60_000 = 180 minutes.
            val offset = (int) (TimeZone.getDefault().getRawOffset() / 60_000L);     // convert time offset to minutes
            val request = new Packet7412v2_Cfg_TimeConfig(
                    new TimeConfig()
                            .setTimeZone(offset)
                            .setTime(System.currentTimeMillis() / 1000)).doSet();

            val response = send(request);
            val parsed = (TimeConfig) Protocol7412v2.parseConfig(TimeConfig.class, response);
            // True means only that the reply parsed without an exception; the parsed time values
            // are not compared.
            return true;

        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    public boolean setGpsConfig(Config config) {

        if (!valid) return false;
        pause();
        try {
            boolean enabled = config.getSettings().getCameraSettingsGpsEnabled();
            // The get request already carries the desired value, so the same packet can be
            // switched to set mode below and resent without rebuilding it.
            AbstractPacket7412v2 request = new Packet7412v2_Cfg_GpsConfig(new GpsConfig().setEnable(enabled)).doGet();
            var response = send(request);
            var parsed = (GpsConfig) Protocol7412v2.parseConfig(GpsConfig.class, response);
            // Nothing is written when the camera already holds the desired value.
            if (parsed.getEnable() == enabled) return true;
            // doSet is called on the same packet object used for the read, and that object is what
            // gets resent.
            request.doSet();
            response = send(request);
            parsed = (GpsConfig) Protocol7412v2.parseConfig(GpsConfig.class, response);
            // The echoed reply is checked again, so a write the camera does not apply is reported
            // as false.
            return parsed.getEnable() == enabled;
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    public boolean setRecordConfig(Config config) {

        if (!valid) return false;
        pause();
        try {
            int minutes = config.getSettings().getCameraSettingsVideoDuration();
            // The loop flag comes from the static configuration, not from the per-camera settings
            // in config.
            boolean loop = StaticConfig.CAMERA_SETTINGS_LOOP_ENABLED;
            // The minutes are normalised before both the comparison and the write, so the value
            // compared is the value actually sent.
            minutes = Protocol7412v2.fixMinutes(minutes);
            AbstractPacket7412v2 request = new Packet7412v2_Cfg_RecordConfig(new RecordConfig().setVideoSplit(minutes).setLoopRecord(loop)).doGet();
            var response = send(request);
            var parsed = (RecordConfig) Protocol7412v2.parseConfig(RecordConfig.class, response);
            // Both fields must match for the write to be skipped; if either one differs, both are
            // written.
            if (parsed.getVideoSplit() == minutes && parsed.getLoopRecord() == loop) return true;
            request.doSet();
            response = send(request);
            parsed = (RecordConfig) Protocol7412v2.parseConfig(RecordConfig.class, response);
            return parsed.getVideoSplit() == minutes && parsed.getLoopRecord() == loop;
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    public boolean setExtCamVideoConfig(Config config) {

        if (!valid) return false;
        pause();
        try {
            // This uses the same resolution setting that setMainVideoConfig uses for its high
            // resolution.
            val cr = CameraResolution.getByName(config.getSettings().getCameraSettingsVideoResolution());
            int crID = Protocol7412v2.resolutionToId(cr);
            AbstractPacket7412v2 request = new Packet7412v2_Cfg_ExtCamVideoConfig(new ExtCamVideoConfig().setResolution(crID)).doGet();
            var response = send(request);
            var parsed = (ExtCamVideoConfig) Protocol7412v2.parseConfig(ExtCamVideoConfig.class, response);
            if (parsed.getResolution() == crID) return true;
            request.doSet();
            response = send(request);
            parsed = (ExtCamVideoConfig) Protocol7412v2.parseConfig(ExtCamVideoConfig.class, response);
            return parsed.getResolution() == crID;
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    public boolean setJpegConfig(Config config) {

        if (!valid) return false;
        pause();
        try {
            int photoResolution = config.getSettings().getCameraSettingsPhotoResolution();
            int photoNumber = config.getSettings().getCameraSettingsPhotoNumber();
            AbstractPacket7412v2 request = new Packet7412v2_Cfg_JpegConfig(
                    new JpegConfig().setPhotoResolution(photoResolution).setPhotoNumber(photoNumber)).doGet();
            var response = send(request);
            var parsed = (JpegConfig) Protocol7412v2.parseConfig(JpegConfig.class, response);
            if (parsed.getPhotoResolution() == photoResolution && parsed.getPhotoNumber() == photoNumber) return true;
            request.doSet();
            response = send(request);
            parsed = (JpegConfig) Protocol7412v2.parseConfig(JpegConfig.class, response);
            return parsed.getPhotoResolution() == photoResolution && parsed.getPhotoNumber() == photoNumber;
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    public boolean setMainVideoConfig(Config config) {

        if (!valid) return false;
        pause();
        try {
            int lo = Protocol7412v2.resolutionToId(CameraResolution.getByName(config.getSettings().getCameraSettingsVideoResolutionLow()));
            int hi = Protocol7412v2.resolutionToId(CameraResolution.getByName(config.getSettings().getCameraSettingsVideoResolution()));
            // The camera is given distinct low and high resolution ids; when they collide, one of
            // them is moved by one.
            if (lo == hi) {
                log().warn(" USB: wrong camera resolution: hi/lo can not be equal ({})", lo);
                // Example: lo = hi = 6 gives hi = 5 and lo = 6; lo = hi = 3 gives lo = 4 and hi =
                // 3.
                if (6 == hi) hi = 5; else lo++;
            }
            AbstractPacket7412v2 request = new Packet7412v2_Cfg_MainVideoConfig(
                    new MainVideoConfig().setMainLowRes(lo).setMainHighRes(hi)).doGet();
            var response = send(request);
            var parsed = (MainVideoConfig) Protocol7412v2.parseConfig(MainVideoConfig.class, response);
            // Both resolutions must match for the write to be skipped.
            if (parsed.getMainLowRes() == lo && parsed.getMainHighRes() == hi) return true;
            request.doSet();
            response = send(request);
            parsed = (MainVideoConfig) Protocol7412v2.parseConfig(MainVideoConfig.class, response);
            return parsed.getMainLowRes() == lo && parsed.getMainHighRes() == hi;
            
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    public boolean setLightConfig(Config config) {

        if (!valid) return false;
        pause();
        try {
            // The boolean setting is mapped to 1 or 0 because the camera field is an integer.
            int ircutMode = config.getSettings().getCameraSettingsIrcutModeEnabled() ? 1 : 0;
            AbstractPacket7412v2 request = new Packet7412v2_Cfg_LightConfig(new LightConfig().setIrcutMode(ircutMode)).doGet();
            var response = send(request);
            var parsed = (LightConfig) Protocol7412v2.parseConfig(LightConfig.class, response);
            if (parsed.getIrcutMode() == ircutMode) return true;
            request.doSet();
            response = send(request);
            parsed = (LightConfig) Protocol7412v2.parseConfig(LightConfig.class, response);
            return parsed.getIrcutMode() == ircutMode;
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    private boolean setButtonConfig(Config config) {

        if (!valid) return false;
        pause();
        try {
            int onOff = 0;
            int videoOnOff = 0;
            // The third mode is always sent as 9, whatever the settings say.
            int screen = 9;

            // Each button keeps mode 0 when disabled and takes its fixed nonzero mode, 2 or 3,
            // when enabled.
            if (!config.getSettings().getPowerButtonDisabled()) onOff = 2;
            if (!config.getSettings().getVideoButtonDisabled()) videoOnOff = 3;

            AbstractPacket7412v2 request = new Packet7412v2_Cfg_ButtonConfig(
                    new ButtonConfig().setModes(List.of(onOff, videoOnOff, screen))).doGet();

            // Only the first two button modes are compared
            var response = send(request);
            var parsed = (ButtonConfig) Protocol7412v2.parseConfig(ButtonConfig.class, response);
            // A reply listing fewer than two modes throws on get(1), which lands in the catch and
            // returns false.
            if ((int) parsed.getModes().get(0) == onOff && (int) parsed.getModes().get(1) == videoOnOff) return true;
            request.doSet();
            response = send(request);
            parsed = (ButtonConfig) Protocol7412v2.parseConfig(ButtonConfig.class, response);
            return (int) parsed.getModes().get(0) == onOff && (int) parsed.getModes().get(1) == videoOnOff;
        } catch (Exception ex) {
            log().error(ex.toString(), ex);
            cleanBuffer();
        }

        return false;
    }

    @Override
    public boolean switchToStorage() {
        if (!valid) return false;
        pause();
        try {
            // The extra switchPause sleep follows the usual pause(); an interruption is ignored
            // and the switch goes ahead.
            Thread.sleep(switchPause);
        } catch (InterruptedException e) {
            // bypassed
        }

        try {
            val request = new Packet7412v2_SwitchToStorage();
            // The reply is not read back or checked.
            send(request);
        } catch (JsonProcessingException ex) {
            return false;
        }

        // True is returned whenever the packet serialises; a USB failure shows only in the
        // inherited lastError.
        return true;
    }

    @Override
    public String getDefaultPassword() {
        return DEFAULT_PASSWORD;
    }

    @Override
    public String getDefaultId() {
        // This value has the same seven-character length that generateCameraUid produces.
        return DEFAULT_ID;
    }

    @Override
    public ICameraUidGenerator getUidGenerator() {
        // A new generator object is returned on every call, and each generator creates its own
        // Random for each UID.
        return new ICameraUidGenerator() {
            @Override
            public String generateCameraUid() {
                // The seven characters match the longest id that setId accepts.
                int len = 7;
                String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
                StringBuilder salt = new StringBuilder();
                Random rnd = new Random();
                while (salt.length() < len) { // length of the random string.
                    // nextFloat is in [0, 1), so the index stays within 0..61 of the 62-character
                    // alphabet; for example, 0.5 * 62 = 31 selects 'f'.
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

    private String send(Checkable request) throws JsonProcessingException {
        // A new mapper is made on each call, so a feature enabled for one request never leaks into
        // the next.
        ObjectMapper mapper = new ObjectMapper();
        return sendCustomMapper(request, mapper);
    }

    private String sendUseRootJson(Checkable request) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        // WRAP_ROOT_VALUE makes Jackson nest the serialised packet under a single key named after
        // its root type.
        mapper.enable(SerializationFeature.WRAP_ROOT_VALUE);
        return sendCustomMapper(request, mapper);
    }

    private String sendCustomMapper(Checkable request, ObjectMapper mapper) throws JsonProcessingException {
        // Only serialisation can throw here; transport failures are absorbed by usbSend.
        String requestString = mapper.writeValueAsString(request);
        return usbSend(requestString);
    }

    private String usbSend(String cmd) {
        try {
            // The write and the read of the reply both happen inside UsbUtils.sendData, using the
            // inherited handle and source.
            return UsbUtils.sendData(handle, cmd, source);
        } catch (Exception e) {
            // Only a LibUsbException updates lastError: a timeout maps to ERR_TIMEOUT and every
            // other libusb code maps to ERR_USB_LAYER; any other exception leaves lastError
            // unchanged.
            if (e instanceof LibUsbException ee) {
                var code = ee.getErrorCode();
                switch (code){
                    case LibUsb.ERROR_TIMEOUT ->{
                        lastError = DriveError.ERR_TIMEOUT;
                    }
                    default -> {
                        lastError = DriveError.ERR_USB_LAYER;
                    }
                }
            }
        }
        // Null tells callers the exchange failed; the parsers then receive null as the response.
        return null;
    }

    /**
     * This overload performs the whole exchange directly with libusb: a write with the caller's
     * timeout, then pause(), then a read with a fixed 3000 ms timeout.
     */
    private String usbSend(DeviceHandle handle, String packet, long timeout) {
        log().info("USB: send: {}", packet);
        try {
            // Enpoint 1 ("OUT" transmit packet to camera)
            byte endpoint1 = (byte) 1;

            // Convert packet to byteBuffer
            byte[] bytes = packet.getBytes();
            // A direct buffer is used because libusb transfers go through native memory; getBytes
            // uses the platform default charset.
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
            buffer.put(bytes);
            IntBuffer transfered = IntBuffer.allocate(1);

            // sending packet
            int result = LibUsb.bulkTransfer(handle, endpoint1, buffer, transfered,
                    timeout);
            // A nonzero libusb result is turned into an exception, so the catch below handles it
            // together with every other failure.
            if (result != LibUsb.SUCCESS) {
                throw new LibUsbException("Bulk transfer failed", result);
            }

            // Read packet from camera
            // Endpoint 2 ("IN" receive packet from camera)
            byte ENDPOINT_2 = (byte) -127;

            // Allocate memory
            buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            transfered.clear();
            // The count slot is primed with the buffer capacity, and libusb then replaces it with
            // the number of bytes actually received.
            transfered.put(buffer.remaining());
            transfered.rewind();

            pause();
            result = LibUsb.bulkTransfer(handle, ENDPOINT_2, buffer, transfered,
                    3000);
            if (result != LibUsb.SUCCESS) {
                throw new LibUsbException("Bulk read failed", result);
            }

            // Get packet size from transfered var
            int len = transfered.get();
            log().info("USB: {} bytes readed", len);

            // Reading data from buffer
            byte[] receivedBytes = new byte[len];
            buffer.get(receivedBytes, 0, len);
            log().info("USB: rcvd: {}", new String(receivedBytes).trim());

            // Return response received from usb
            return new String(receivedBytes);

        } catch (Exception e) {
            // For timeouts only the message is logged; other failures are logged with their stack
            // trace.
            if (e.getMessage().contains("Operation timed out")) {
                log().error("USB interaction failed: {}", e.getMessage());
            } else {
                log().error("USB interaction failed", e);
            }
            return null;
        }
    }

    /**
     * Called after a failed exchange, so that unread reply bytes are not taken as the reply to the
     * next request.
     */
    private void cleanBuffer(){
        try {
            String response = null;
            // Read packet from camera
            byte ENDPOINT_2 = (byte) -127;
            ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            IntBuffer transfered = IntBuffer.allocate(1);

            // Reads continue until one returns a blank reply; a failed or timed-out read exits the
            // loop through the exception instead.
            while (response == null || !response.equals("")) {
                // The shorter 1500 ms timeout makes an idle endpoint end the draining quickly.
                int result = LibUsb.bulkTransfer(handle, ENDPOINT_2, buffer, transfered,
                        1500);
                if (result != LibUsb.SUCCESS) {
                    throw new LibUsbException("Bulk read failed", result);
                }

                // Получение размера пакета
                int len = transfered.get();
                // Resetting the count buffer lets the next transfer report its length at position
                // zero again.
                transfered.clear();
                log().info("USB: {} bytes readed", len);

                // Чтение из буфера
                byte[] receivedBytes = new byte[len];
                buffer.get(receivedBytes, 0, len);
                // The get above advanced the buffer's position, so clearing it lets the next read
                // fill the buffer from the start.
                buffer.clear();

                // Обработка USB ответа
                response = new String(receivedBytes).trim();
                // Drained data is printed to standard output, not to the slot logger.
                System.out.println("bad data: " + response);
            }
        } catch (LibUsbException e) {
            // read failure or timeout ends the draining
        }
    }

    private Logger log() {
        // The logger is looked up per source on every call, so messages carry the slot of this
        // driver's camera.
        return SlotLoggerFactory.get(source);
    }

    @Override
    public boolean setParameters(Config config, Camera cam) {
        Long settingsTs = config.getSettingsTs();
        String camId = cam.getUid();
        
        // A missing configuration timestamp counts as 0, and a missing camera timestamp counts as
        // -1, so when both are absent -1 < 0 holds and all settings are applied.
        if (null == settingsTs) settingsTs = 0L;
        long cameraSettingsTs = -1L;

        // The clock is synced on every call, whether or not the settings are then applied.
        log().info("Camera uid: {} doing time sync...{}", camId, syncTime() ? "success" : "failed");
        if (null != cam.getSettingsTime()) cameraSettingsTs = cam.getSettingsTime().getTime();

        log().info("SettingsTs = {}", settingsTs);
        log().info("CameraSettingsTs = {}", cameraSettingsTs);

        // If SettingSts is newer than CmaeraSettingsTs, settings will be changed
        if (cameraSettingsTs < settingsTs) {
            var gps = setGpsConfig(config);
            log().info("Camera uid: {} setting GPS settings... {}", camId, gps ? "success" : "failed");

            var record = setRecordConfig(config);
            log().info("Camera uid: {} setting Record settings... {}", camId, record ? "success" : "failed");

            var jpeg = setJpegConfig(config);
            log().info("Camera uid: {} setting Jpeg settings... {}", camId, jpeg ? "success" : "failed");

            var video = setMainVideoConfig(config);
            log().info("Camera uid: {} setting MainVideo settings... {}", camId, video ? "success" : "failed");

            var light = setLightConfig(config);
            log().info("Camera uid: {} setting Light settings... {}", camId, light ? "success" : "failed");

            var button = setButtonConfig(config);
            log().info("Camera uid: {} setting Button settings... {}", camId, button ? "success" : "failed");

            // A single failed group leaves the old camera timestamp in place, so the next call
            // retries all six groups.
            if (gps && record && jpeg && video && light && button) cam.setSettingsTime(new Timestamp(settingsTs));
        }

        // The result is true even when some groups failed; the outcome appears only in the log and
        // in whether the camera timestamp advanced.
        return true;
    }
}
