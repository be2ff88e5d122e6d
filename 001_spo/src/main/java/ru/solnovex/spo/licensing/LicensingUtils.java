/*
 * Collects this machine's network hardware addresses as upper-case, dash-separated strings so
 * license keys can be matched against them. On Linux it reads device names from /proc/net/dev and
 * each device's address from /sys/class/net. Elsewhere it walks Java's NetworkInterface list and
 * skips loopback, names containing "wl" and addresses whose first three bytes match a listed
 * prefix. Every result is added to one static set, and that same set is what callers get back.
 * Read errors are logged and only shrink the result; no exception reaches the caller.
 */
package ru.solnovex.spo.licensing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicensingUtils {

    private static final Logger log = LoggerFactory.getLogger(LicensingUtils.class);


    /**
     * Shared by all callers and never cleared, so an address seen once stays in every later
     * result.
     */
    private static final Set<String> cachedMacs = new HashSet<>();

    public static final String DASH = "-";
    public static final String COLON = ":";
    public static final String LO = "lo";
    public static final String WL = "wl";
    public static final String ETH = "eth";

    public static final String FORMAT = "%02X%s";
    public static final String ADDRESS = "/address";
    public static final String SYS_CLASS_NET = "/sys/class/net/";
    public static final String PROC_NET_DEV = "/proc/net/dev";

    public static final String IP_CAMERA_IP = "169.254.58.10";

    /**
     * OUI prefixes of virtual machine network adapters
     */
    private static final byte[][] invalidMacs = {{0, 5, 105}, {0, 28, 20}, {0, 12, 41}, {0, 80, 86}, {8, 0, 39}, {10, 0, 39}, {0, 3, -1}, {0, 21, 93}};

    /**
     * On Linux the local set is not used: the fallback result goes straight into the cache. The
     * set returned is the live static set, not a copy.
     */
    public static Set<String> getAllMacs() {
        Set<String> set = new HashSet<>();

        if (isLinux()) {
            cachedMacs.addAll(getMacsFallback());
        } else {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

                for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                    if (networkInterface.isLoopback()) continue;

                    byte[] mac = networkInterface.getHardwareAddress();
                    // Interfaces without a hardware address give null and are skipped, as are
                    // wireless-named ones, like the Linux path does.
                    if (null != mac && !networkInterface.getName().contains(WL) && !isVMMac(mac)) {
                        set.add(getFormattedMac(mac).toUpperCase());
                    }
                }
            } catch (Exception ex) {
                log.error(ex.toString(), ex);
            }
            cachedMacs.addAll(set);
        }

        return cachedMacs;
    }

    public static String getMac() {
        // Iteration order of a HashSet is unspecified, so with several addresses the one returned
        // is arbitrary; with none the result is null.
        return getAllMacs().isEmpty() ? null : getAllMacs().stream().toList().get(0);
    }

    private static boolean isVMMac(byte[] mac) {
        if (null == mac) {
            return false;
        }

        for (byte[] invalid : invalidMacs) {
            // Only the first three bytes are compared, so the address must have at least three
            // bytes.
            if (invalid[0] == mac[0] && invalid[1] == mac[1] && invalid[2] == mac[2]) {
                return true;
            }
        }

        return false;
    }

    private static String getFormattedMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            // Byte formatting with %02X treats negative bytes as unsigned. For example {0x0A,
            // 0x1B, (byte) 0xFF} gives "0A-", then "1B-", then "FF" with no trailing dash, so
            // "0A-1B-FF".
            sb.append(String.format(FORMAT, mac[i], (i < mac.length - 1) ? DASH : ""));
        }

        return sb.toString();
    }

    private static Set<String> getMacsFallback() {
        Set<String> addrs = new HashSet<>();
        try {
            List<String> names = getAvailableDeviceNames();

            Set<String> newAddrs = getAddressByDeviceNames(names);
            addrs.addAll(newAddrs);

        } catch (Exception ex) {
            log.error("LICENSE: unable to enumerate HW network ids", ex);
        }
        return addrs;
    }

    private static boolean isLinux() {
        // The match is exact and case-sensitive on the os.name property.
        return System.getProperty(OS_NAME).equals(LINUX);
    }

    public static final String OS_NAME = "os.name";

    public static final String LINUX = "Linux";

    private static List<String> getAvailableDeviceNames() {
        List<String> devices = new ArrayList<>();
        try (FileReader reader = new FileReader(PROC_NET_DEV)) {
            BufferedReader in = new BufferedReader(reader);
            String line = null;

            while ((line = in.readLine()) != null) {
                // Leading spaces are skipped and the greedy group runs up to the last colon, so "
                // eth0: 1234 ..." yields "eth0". The header lines of this file have no colon and
                // are ignored.
                Matcher m = Pattern.compile("^ *(.*):").matcher(line);
                if (m.find()) {
                    devices.add(m.group(1));
                }
            }

        } catch (IOException ex) {
            log.error(ex.toString(), ex);
        }
        return devices;
    }

    private static Set<String> getAddressByDeviceNames(List<String> devices) {
        Set<String> addrs = new HashSet<>();
        for (String deviceName : devices) {
            String addr;
            // Reads the first line of /sys/class/net/<name>/address, for example
            // "aa:bb:cc:dd:ee:ff", which becomes "AA-BB-CC-DD-EE-FF". A failure on one device is
            // logged and the loop goes on to the next.
            try (FileReader reader = new FileReader(SYS_CLASS_NET + deviceName + ADDRESS)) {
                addr = new BufferedReader(reader).readLine();

                // Loopback is matched by exact name and wireless by substring. Unlike the
                // non-Linux path, no virtual-adapter prefix filter is applied here.
                if (!LO.equals(deviceName) && !deviceName.contains(WL)) {
                    log.info("mac: {}, device name: {}", addr.replaceAll(COLON, DASH).toUpperCase(), deviceName);
                    addrs.add(addr.replaceAll(COLON, DASH).toUpperCase());
                }
            } catch (IOException ex) {
                log.error(ex.toString(), ex);
            }
        }

        return addrs;
    }
}
