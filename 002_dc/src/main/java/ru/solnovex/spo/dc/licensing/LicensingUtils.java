/*
 * Collects MAC addresses for licensing. SystemService is asked first and its set is returned when
 * not empty. Otherwise the JVM's network interfaces are walked, skipping loopback ones, those with
 * no hardware address and those whose name contains Constants.WLAN, and each address is formatted
 * byte by byte. A SocketException is logged, and whatever was gathered up to that point is
 * returned, possibly an empty set.
 */
package ru.solnovex.spo.dc.licensing;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.constants.Constants;
import ru.solnovex.spo.dc.system.SystemService;

@Component
@RequiredArgsConstructor
public class LicensingUtils {

    private static final Logger log = LoggerFactory.getLogger(LicensingUtils.class);

    private final SystemService systemService;

    /**
     * MAC-адреса сетевых интерфейсов в формате AA-BB-CC-DD-EE-FF
     */
    public Set<String> getAllMacs() {
        // Linux: /sys/class/net без lo, wlan и docker-интерфейсов; Windows: пустой набор
        Set<String> macs = systemService.getAddressByDeviceNames();
        // Only an empty result from SystemService falls through to the JVM scan; a non-empty set
        // is returned as is.
        if (!macs.isEmpty()) {
            return macs;
        }
        macs = new HashSet<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (networkInterface.isLoopback() || mac == null || networkInterface.getName().contains(Constants.WLAN)) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    // Each byte is formatted with Constants.FORMAT and followed by Constants.DASH
                    // except the last, so a six-byte address gives six parts joined by five
                    // separators.
                    sb.append(String.format(Constants.FORMAT, mac[i], (i < mac.length - 1) ? Constants.DASH : ""));
                }
                macs.add(sb.toString());
            }
        } catch (SocketException ex) {
            log.error(ex.toString(), ex);
        }
        return macs;
    }
}
