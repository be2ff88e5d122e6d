/*
 * Exchanges short text commands with a USB camera over libusb bulk transfers and builds a
 * bus-and-port path string for a device. A command is written to OUT endpoint 0x01 with a 1.5 s
 * timeout. A reply of up to 1024 bytes is then read from IN endpoint 0x81 with a 3 s timeout. Any
 * failed transfer becomes a LibUsbException carrying the libusb error code, which sendData
 * catches.
 */
package ru.solnovex.spo.toolbox;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.slf4j.Logger;
import org.usb4java.BufferUtils;
import org.usb4java.Device;
import org.usb4java.DeviceHandle;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCameraSource;

public class UsbUtils {
    private static final long TIMEOUT_WRITE = 1500;
    private static final long TIMEOUT_READ = 3000;
    private static final byte IN_ENDPOINT = (byte) 0x81;
    private static final byte OUT_ENDPOINT = (byte) 0x01;
    private static final int CAPACITY_READ = 1024;
    private static final int CAPACITY_WRITE = 1;

    /**
     * Returns the raw reply, or null if either transfer fails; timeouts are logged with their
     * message only, and other failures with the stack trace.
     */
    public static String sendData(DeviceHandle handle, String data, UsbCameraSource source) {
        Logger logger = getLog(source);
        try {
            logger.info("USB: send: {}", data);
            IntBuffer transfered = sendDataToDevice(handle, data);
            String receivedData = readDataFromDevice(handle, transfered);
            logger.info("USB: rcvd: {}", receivedData.trim());
            return receivedData;
        } catch (Exception ex) {
            if (ex.getMessage().contains("Operation timed out")) {
                logger.error("USB interaction failed: {}", ex.getMessage());
            } else {
                logger.error("USB interaction failed", ex);
            }
            return null;
        }
    }

    /**
     * Yields the bus number followed by each port number, joined by hyphens, e.g. bus 1 with ports
     * 2 and 3 gives "1-2-3"; the loop stops at the first zero entry, since unused slots of the
     * 12-byte buffer stay zero.
     */
    public static String getDevicePath(Device device) {
        ByteBuffer path = BufferUtils.allocateByteBuffer(12);
        LibUsb.getPortNumbers(device, path);
        byte[] dst = new byte[path.remaining()];
        path.get(dst, 0, path.remaining());
        String devicePath = String.valueOf(LibUsb.getBusNumber(device));
        for (int i = 0; i < dst.length && 0 != (int) dst[i]; i++) {
            devicePath = devicePath + "-" + dst[i];
        }
        return devicePath;
    }

    private static IntBuffer sendDataToDevice(DeviceHandle handle, String data) {
        // Encodes with the platform default charset, as does the decoding of the reply.
        byte[] bytes = data.getBytes();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).put(bytes);
        IntBuffer transfered = IntBuffer.allocate(CAPACITY_WRITE);
        transferData(handle, buffer, transfered, TIMEOUT_WRITE, OUT_ENDPOINT);
        return transfered;
    }

    private static String readDataFromDevice(DeviceHandle handle, IntBuffer transfered) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(CAPACITY_READ);
        // The count buffer from the write is reused: it is cleared and rewound so that the byte
        // count reported by the read lands at index 0, where get() reads it.
        transfered.clear();
        transfered.put(buffer.remaining());
        transfered.rewind();
        transferData(handle, buffer, transfered, TIMEOUT_READ, IN_ENDPOINT);
        int len = transfered.get();
        byte[] receivedBytes = new byte[len];
        // Only the len bytes actually received are copied from the start of the 1024-byte buffer.
        buffer.get(receivedBytes, 0, len);
        return new String(receivedBytes);
    }

    private static void transferData(DeviceHandle handle, ByteBuffer buffer, IntBuffer transfered, long timeout, byte endpoint) throws LibUsbException {
        int result = LibUsb.bulkTransfer(handle, endpoint, buffer, transfered, timeout);
        checkIsTransferSuccess(result);
    }

    private static void checkIsTransferSuccess(int result) {
        if (result != LibUsb.SUCCESS) {
            throw new LibUsbException("Failed to perform a bulk transfer", result);
        }
    }

    private static Logger getLog(UsbCameraSource source) {
        return SlotLoggerFactory.get(source);
    }
}
