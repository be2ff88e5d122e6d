package org.usb4java;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for usb4java's Device (stubs/usb4java, see LibUsb): a 7412-model body camera plugged into a USB port.
 * Port "bus-p1[-p2..]" = link usb/&lt;port&gt; to the camera folder (files id, password, charge, settings, card/);
 * marker usb/&lt;port&gt;.storage = the camera re-enumerated as a mass-storage drive (its card/ folder, see stubs/bin/df).
 * Speaks the 7412 text protocol as UsbCameraDriver7412 sends it; every command but @Ver needs a login since plug-in.
 */
public final class Device {
	private static final Set<String> LOGGED_IN = ConcurrentHashMap.newKeySet();

	final String port;
	final Path dir;
	final boolean storage;

	Device(Path dir) {
		this.dir = dir;
		this.port = dir.getFileName().toString();
		this.storage = Files.exists(marker());
	}

	public long getPointer() {
		return hashCode();
	}

	boolean plugged() {
		return Files.isDirectory(dir);
	}

	static void forgetUnplugged(Set<String> plugged) {
		LOGGED_IN.retainAll(plugged);
	}

	String answer(String cmd) throws IOException {
		String[] f = cmd.split(";", -1);
		String name = f[0];
		if ("@Ver".equals(name)) {
			boolean ok = f.length > 2 && f[2].equals(read("password", "00000000"));
			if (ok)
				LOGGED_IN.add(port);
			return name + (ok ? ";OK;#" : ";ERR;#");
		}
		if (!LOGGED_IN.contains(port))
			return name + ";ERR;#";
		switch (name) {
		case "@Gdv":
			String id = read("id", "0000000");
			return name + ";" + id.length() + ";" + id + "#";
		case "@Sdv":
			write("id", f[2]);
			return name + ";OK;#";
		case "@Rpl":
			return name + ";" + read("charge", "85") + "%;#";
		case "@Sdt":
			write("date", f[2]);
			return name + ";OK;#";
		case "@Stm":
			write("time", f[2]);
			return name + ";OK;#";
		case "@Gsd":
			return name + ";8;" + read("date", "20000101") + ";#";
		case "@Gst":
			return name + ";6;" + read("time", "000000") + ";#";
		case "@Grt":
			return name + ";8;" + read("settings", "00000000") + ";#";
		case "@Srt": // payload 0000<what><value>00: what 2 = segment length, 3 = photo resolution
			char[] s = read("settings", "00000000").toCharArray();
			s[f[2].charAt(4) - '1'] = f[2].charAt(5);
			write("settings", new String(s));
			return name + ";OK;#";
		case "@Vrs":
			write("resolution", f[2]);
			return name + ";OK;#";
		case "@ATH":
			Files.write(marker(), new byte[0]);
			LOGGED_IN.remove(port);
			return name + ";OK;#";
		default:
			return name + ";ERR;#";
		}
	}

	private Path marker() {
		return dir.resolveSibling(port + ".storage");
	}

	private String read(String file, String dflt) throws IOException {
		Path p = dir.resolve(file);
		return Files.exists(p) ? Files.readString(p).trim() : dflt;
	}

	private void write(String file, String value) throws IOException {
		Files.writeString(dir.resolve(file), value);
	}
}
