/*
 * Thin service over UsersDevicesRepository that links users to devices: it lists a user's device
 * ids, saves links and removes them per device, for a set of devices, or for a device across all
 * users. getNewUserDevice only builds an unsaved link, which must be passed to save or saveAll to
 * be stored.
 */
package ru.solnovex.spo.dc.crm.service;

import java.util.List;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import ru.solnovex.spo.dc.crm.model.UserDevice;
import ru.solnovex.spo.dc.crm.repository.UsersDevicesRepository;

@Slf4j
@Service
@AllArgsConstructor
public class UsersDevicesControlService {

    private final UsersDevicesRepository userDeviceRepository;

    public List<Long> findDeviceIdsByUserId(Long userId) {
        return userDeviceRepository.findDeviceIdsByUserId(userId);
    }

    public UserDevice save(UserDevice userDevice) {
        return userDeviceRepository.save(userDevice);
    }

    public Iterable<UserDevice> saveAll(Iterable<UserDevice> userDevice) {
        return userDeviceRepository.saveAll(userDevice);
    }

    public void deleteDevice(Long userId, Long deviceId) {
        userDeviceRepository.deleteByUserIdAndDeviceId(userId, deviceId);
    }

    public void deleteDevices(Long userId, Iterable<Long> deviceIds) {
        userDeviceRepository.deleteDevicesByUserIdAndDeviceIds(userId, deviceIds);
    }

    /**
     * Removes every user's link to the device, not just one user's.
     */
    public void deleteDeviceForAllUsers(Long deviceId) {
        userDeviceRepository.deleteByDeviceIdForAllUsers(deviceId);
    }

    public UserDevice getNewUserDevice(Long deviceId, Long userId) {
        return new UserDevice().setDeviceId(deviceId).setUserId(userId);
    }
}
