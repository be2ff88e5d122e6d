/*
 * Turns a slash-separated path whose first segment is a device MAC into an HTTP URL on that
 * device's closed API. The MAC is resolved to a Device through the control service, and the
 * remainder becomes the path forwarded to the device. Only connected devices yield a URL. bakeUrl
 * chains parsing and URL building, rewriting the request DTO's path in place.
 */
package ru.solnovex.spo.dc.toolbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.enums.DeviceType;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.exceptions.RequestErrorException;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

@Component
@AllArgsConstructor
public class DeviceUrlMaker {
    private final DevicesControlService devicesControlService;

    public Pair parsePath(String path) {
        if (path == null || path.isBlank()) {
            throw new EmptyDataException();
        }
        // A limit of 2 splits only at the first slash: "AA/x/y" gives MAC "AA" and remainder
        // "x/y", "AA/" gives an empty remainder, and a path without a slash yields one element and
        // is rejected.
        String[] devicesMac = path.split("/", 2);
        if (devicesMac.length < 2) {
            throw new RequestErrorException(path);
        }
        Device device = devicesControlService.findDeviceByMac(devicesMac[0]);
        String devices = devicesMac[1];
        return Pair.of(device, devices);
    }

    public List<String> getDevicesMac(String path) {
        ArrayList<String> devicesMac = new ArrayList<>();
        if (path != null && !path.isBlank()) {
            // Without a limit, trailing empty segments are dropped but inner ones kept: "a//b/"
            // gives a, "", b.
            devicesMac.addAll((Arrays.asList(path.split("/"))));
        }
        return devicesMac;
    }

    public String makeDeviceUrl(String mac, String endPoint) {
        Device device = devicesControlService.findDeviceByMac(mac);
        return makeDeviceUrl(device, endPoint);
    }

    public String makeDeviceUrl(Device device, String endPoint) {
        if (device.getStatus() == DeviceStatus.CONNECTED) {
            String endPointUrl = device.getType() == DeviceType.dc ? "/spo-dc/closed/api/v1/" : "/spo/closed/api/v1/";
            return new StringBuilder()
                    .append("http://")
                    .append(device.getIpAdress())
                    .append(":")
                    .append(device.getPort())
                    .append(endPointUrl)
                    .append(endPoint)
                    .toString();
        } else {
            throw new DeviceConnectionException(device);
        }
    }

    public String bakeUrl(PathRequestDto pathRequestDto, String path, String endPoint) {
        Pair<Device, String> pair = parsePath(path);
        // The DTO is rewritten before the connection check, so its path loses the MAC prefix even
        // when makeDeviceUrl throws.
        pathRequestDto.setPath(pair.getRight());
        return makeDeviceUrl(pair.getLeft(), endPoint);
    }

    public String bakeUrl(PathRequestDto pathRequestDto, String endPoint) {
        // The DTO's own path is replaced by its remainder, so a second call on the same DTO would
        // parse that remainder as a new MAC.
        return bakeUrl(pathRequestDto, pathRequestDto.getPath(), endPoint);
    }
}
