/*
 * Keeps an in-memory copy of all devices keyed by id, loaded once from the repository after
 * construction and extended through addDevice. Lookups by id, name or MAC read only this copy and
 * throw DeviceNotFoundException when nothing matches.
 */
package ru.solnovex.spo.dc.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.repository.DevicesRepository;
import ru.solnovex.spo.dc.exceptions.DeviceNotFoundException;

@Service
public class DeviceCacheService {

    private final DevicesRepository devicesRepository;
    /**
     * Static, so every instance shares one map; the concurrent map lets lookups iterate while
     * devices are added.
     */
    private final static Map<Long, Device> deviceCache = new ConcurrentHashMap<>();

    public List<Device> getDevices() {
        // A new list on each call, so callers can change it without touching the cache.
        return new ArrayList<>(deviceCache.values());
    }

    public Device getDevice(Long id) {
        if(deviceCache.containsKey(id)) {
            return deviceCache.get(id);
        }
        throw new DeviceNotFoundException(id);
    }

    public Device getDeviceByName(String name) {
        // Linear scan; if two devices share a name, whichever the map yields first is returned.
        for(Map.Entry<Long, Device> entry : deviceCache.entrySet()) {
            Device device = entry.getValue();
            if(device.getName().equals(name)) {
                return device;
            }
        }
        throw new DeviceNotFoundException(name);
    }

    public Device getDeviceByMac(String mac) {
        for(Map.Entry<Long, Device> entry : deviceCache.entrySet()) {
            Device device = entry.getValue();
            if(device.getMac().equals(mac)) {
                return device;
            }
        }
        throw new DeviceNotFoundException(mac);
    }

    public void addDevice(Device device) {
        // A device whose id is already cached replaces the old entry.
        deviceCache.put(device.getId(), device);
    }

    private List<Device> loadDevices() {
        return devicesRepository.findAll();
    }

    @PostConstruct
    private void init() {
        // Runs once after construction, when the repository is injected; for duplicate ids the
        // last device loaded wins.
        loadDevices().forEach(device ->  deviceCache.put(device.getId(), device));
    }

    public DeviceCacheService(final DevicesRepository devicesRepository) {
        this.devicesRepository = devicesRepository;
    }

}
