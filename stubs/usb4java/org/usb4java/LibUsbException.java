package org.usb4java;

/** Stand-in for usb4java's LibUsbException (stubs/usb4java, see LibUsb): same message form as the real one. */
public final class LibUsbException extends RuntimeException {
	private final int errorCode;

	public LibUsbException(int errorCode) {
		this("", errorCode);
	}

	public LibUsbException(String message, int errorCode) {
		super("USB error " + -errorCode + ": " + message + ": " + LibUsb.strError(errorCode));
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
