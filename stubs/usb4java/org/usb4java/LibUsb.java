/*
 * Answers libusb calls from port folders under BUS rather than from hardware. getDeviceList makes
 * one Device per folder, open binds it to a handle, and an OUT bulkTransfer stores the reply that
 * only the next IN transfer returns.
 */
package org.usb4java;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for usb4java's LibUsb (org.usb4java:usb4java + libusb4java natives), only the members the station calls.
 * The USB bus is the folder $SPO_STUB_DIR/usb (default /tmp/spo-stub/usb): each entry "bus-p1[-p2..]" is a camera
 * plugged into that port (see Device). Used only when the station is started with the stand-ins (stubs/run-station.sh)
 * and in the station's tests. Like libusb, buffers are read and written from index 0, whatever their position.
 */
public final class LibUsb {
	public static final int SUCCESS = 0, ERROR_IO = -1, ERROR_INVALID_PARAM = -2, ERROR_ACCESS = -3,
			ERROR_NO_DEVICE = -4, ERROR_NOT_FOUND = -5, ERROR_BUSY = -6, ERROR_TIMEOUT = -7, ERROR_PIPE = -9,
			ERROR_NOT_SUPPORTED = -12, ERROR_OTHER = -99;
	public static final byte REQUEST_TYPE_VENDOR = 0x40, ENDPOINT_IN = (byte) 0x80, ENDPOINT_OUT = 0;
	static final Path BUS = Paths.get(System.getenv().getOrDefault("SPO_STUB_DIR", "/tmp/spo-stub"), "usb");

	private static boolean defaultContext;

	public static synchronized int init(Context context) {
		if (null == context)
			defaultContext = true;
		return SUCCESS;
	}

	public static synchronized void exit(Context context) {
		if (null == context)
			defaultContext = false;
	}

	public static int getDeviceList(Context context, DeviceList list) {
		if (null == context && !defaultContext)
			throw new IllegalStateException("Default context is not initialized");
		list.devices.clear();
		try (Stream<Path> ports = Files.isDirectory(BUS) ? Files.list(BUS) : Stream.empty()) {
			ports.filter(Files::isDirectory).sorted().map(Device::new).forEach(list.devices::add);
		} catch (IOException e) {
			return ERROR_IO;
		}
		Set<String> plugged = list.devices.stream().map(d -> d.port).collect(Collectors.toSet());
		Device.forgetUnplugged(plugged);
		return list.devices.size();
	}

	public static void freeDeviceList(DeviceList list, boolean unrefDevices) {
		list.devices.clear();
	}

	/**
	 * Unlike libusb, which reads the device's own descriptor, this sets only vendor and product,
	 * to fixed values chosen by whether the storage marker exists.
	 */
	public static int getDeviceDescriptor(Device device, DeviceDescriptor descriptor) {
		descriptor.vendor = 0x4255;
		descriptor.product = (short) (device.storage ? 0x1000 : 0x0001);
		return SUCCESS;
	}

	public static Device refDevice(Device device) {
		return device;
	}

	public static void unrefDevice(Device device) {
	}

	public static int getBusNumber(Device device) {
		return Integer.parseInt(device.port.split("-")[0]);
	}

	public static int getPortNumber(Device device) {
		String[] p = device.port.split("-");
		return Integer.parseInt(p[p.length - 1]);
	}

	public static int getPortNumbers(Device device, ByteBuffer path) {
		String[] p = device.port.split("-");
		for (int i = 1; i < p.length; i++)
			path.put(i - 1, (byte) Integer.parseInt(p[i]));
		return p.length - 1;
	}

	public static int open(Device device, DeviceHandle handle) {
		if (!device.plugged())
			return ERROR_NO_DEVICE;
		handle.device = device;
		return SUCCESS;
	}

	public static void close(DeviceHandle handle) {
		handle.device = null;
	}

	public static int claimInterface(DeviceHandle handle, int iface) {
		return null == handle.device ? ERROR_NO_DEVICE : SUCCESS;
	}

	public static int releaseInterface(DeviceHandle handle, int iface) {
		return SUCCESS;
	}

	public static int kernelDriverActive(DeviceHandle handle, int iface) {
		return 0;
	}

	public static int detachKernelDriver(DeviceHandle handle, int iface) {
		return SUCCESS;
	}

	/** The 7410/7411 vendor control protocol is not emulated: the camera stalls. */
	public static int controlTransfer(DeviceHandle handle, byte type, byte request, short value, short index,
			ByteBuffer data, long timeout) {
		return ERROR_PIPE;
	}

	public static int bulkTransfer(DeviceHandle handle, byte endpoint, ByteBuffer data, IntBuffer transferred,
			long timeout) {
		if (null == handle.device || !handle.device.plugged())
			return ERROR_NO_DEVICE;
		if (0 == (endpoint & ENDPOINT_IN)) {
			byte[] out = new byte[data.capacity()];
			data.get(0, out);
			try {
				handle.answer = handle.device.answer(new String(out, StandardCharsets.US_ASCII).trim())
						.getBytes(StandardCharsets.US_ASCII);
			} catch (IOException e) {
				return ERROR_IO;
			}
			transferred.put(0, out.length);
			return SUCCESS;
		}
		byte[] in = handle.answer;
		handle.answer = null;
		if (null == in)
			return ERROR_TIMEOUT;
		int n = Math.min(in.length, data.capacity());
		data.put(0, in, 0, n);
		transferred.put(0, n);
		return SUCCESS;
	}

	public static String errorName(int code) {
		switch (code) {
		case SUCCESS:
			return "LIBUSB_SUCCESS";
		case ERROR_IO:
			return "LIBUSB_ERROR_IO";
		case ERROR_NO_DEVICE:
			return "LIBUSB_ERROR_NO_DEVICE";
		case ERROR_TIMEOUT:
			return "LIBUSB_ERROR_TIMEOUT";
		case ERROR_PIPE:
			return "LIBUSB_ERROR_PIPE";
		// Codes with no case here, such as ERROR_ACCESS or ERROR_BUSY, get LIBUSB_ERROR_OTHER,
		// whereas libusb gives each of its codes its own name.
		default:
			return "LIBUSB_ERROR_OTHER";
		}
	}

	static String strError(int code) {
		switch (code) {
		case ERROR_IO:
			return "Input/Output Error";
		case ERROR_NO_DEVICE:
			return "No such device (it may have been disconnected)";
		case ERROR_TIMEOUT:
			return "Operation timed out";
		case ERROR_PIPE:
			return "Pipe error";
		default:
			return "Other error";
		}
	}
}
