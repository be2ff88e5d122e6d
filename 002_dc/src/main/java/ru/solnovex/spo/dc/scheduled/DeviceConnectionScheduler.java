/*
 * Tracks when each device was last heard from and disconnects devices that have been silent for
 * longer than the ping period plus its allowed delta. At startup the map is seeded from stored
 * devices in a live status, using their last packet time. Other code records activity through
 * addConnection, and a check every ten seconds removes stale entries through deleteConnection.
 */
package ru.solnovex.spo.dc.scheduled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.enums.DeviceStatus;

@Component
@RequiredArgsConstructor
public class DeviceConnectionScheduler {
    private final DevicesControlService devicesControlService;
    private final SettingsControlServiceImpl settingsControlServiceImpl;

    @Getter
    private static final Map<Long, Long> connections = new ConcurrentHashMap<>();

    @Scheduled(fixedDelay = 10000)
    void checkDevicesStatus() {
        Settings settings = settingsControlServiceImpl.getSettings();
        Long pingPeriod = settings.getPingPeriod();
        Long pingPeriodDelta = settings.getPingPeriodDelta();

        for (Map.Entry<Long, Long> entry : connections.entrySet()) {
            // For example, with a ping period of 30000, a delta of 5000 and a last-seen value of
            // 1000, the device is dropped on the first check after the clock passes 36000.
            if (System.currentTimeMillis() > entry.getValue() + pingPeriod + pingPeriodDelta) {
                Long deviceId = entry.getKey();
                deleteConnection(deviceId);
            }
        }
    }

    public void addConnection(Long deviceId) {
        // Adding an id that is already present only refreshes its timestamp.
        connections.put(deviceId, System.currentTimeMillis());
    }

    public void deleteConnection(Long deviceId) {
        // Ids that are not tracked are ignored, so a repeated delete does not call disconnect
        // twice.
        if (connections.containsKey(deviceId)) {
            devicesControlService.disconnect(deviceId);
            connections.remove(deviceId);
        }
    }

    @PostConstruct
    private void init() {
        devicesControlService.findAll()
                .stream()
                .filter(device -> device.getStatus() == DeviceStatus.CONNECTED ||
                        device.getStatus() == DeviceStatus.ONLINE ||
                        device.getStatus() == DeviceStatus.BLOCKED ||
                        device.getStatus() == DeviceStatus.LICENSE_ERROR)
                .forEach(device -> connections.put(device.getId(), device.getLastPacket().getTime()));
    }
}
