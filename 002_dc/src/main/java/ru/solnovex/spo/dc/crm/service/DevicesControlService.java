/*
 * Manages device records for the control server. Reads come from DeviceCacheService, while every
 * method that changes a device writes it both to the cache and to DevicesRepository so the two
 * stay in step. Status changes follow fixed transitions: pings refresh a device's fields, the user
 * permits or blocks it, and it can be disconnected or soft-deleted. Some transitions also build an
 * audit Event through EventsFactory.
 */
package ru.solnovex.spo.dc.crm.service;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.cache.DeviceCacheService;
import ru.solnovex.spo.dc.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.repository.DevicesRepository;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.enums.DeviceType;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.events.EventsFactory;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.DeviceTypeNotFoundException;

@Service
public class DevicesControlService {
	private static final Logger log = LoggerFactory.getLogger(DevicesControlService.class);
	
	private final EventsFactory eventsFactory;
	private final DevicesRepository devicesRepository;
	private final DeviceCacheService deviceCacheService;
	private final UsersControlService usersControlService;
	private final UsersDevicesControlService usersDevicesControlService;

	/**
	 * Cached devices with the deleted flag set are left out.
	 */
	public List<Device> findAll() {
		return deviceCacheService.getDevices().stream().filter(d -> !d.isDeleted()).collect(Collectors.toList());
	}

	public List<Device> findAllTerminals() {
		return deviceCacheService.getDevices().stream()
                .filter(d -> !d.isDeleted() && d.getType().equals(DeviceType.terminal))
                .collect(Collectors.toList());
	}

	/**
	 * Looks each id up in the cache and keeps the input order; repeated ids give repeated entries,
	 * and unlike findAll this does not drop deleted devices.
	 */
	public List<Device> findDevices(List<Long> deviceIds) {
		return deviceIds.stream().map(id -> deviceCacheService.getDevice(id)).collect(Collectors.toList());
	}

	public List<Device> findDevicesByGroupId(Long id) {
		return devicesRepository.findByGroupId(id);
	}

	/**
	 * Admins see every non-deleted device; any other user sees only the devices linked to them
	 * through UsersDevicesControlService.
	 */
	public List<Device> findDevicesByUserId(Long userId) {
		User user = usersControlService.findById(userId);
		if (usersControlService.isAdmin(user)) {
			return findAll();
		}
		return findDevices(usersDevicesControlService.findDeviceIdsByUserId(userId));
	}

	public Device findById(Long id) {
		return deviceCacheService.getDevice(id);
	}

	public Device findDeviceByMac(String mac) {
		return deviceCacheService.getDeviceByMac(mac);
	}

	public Device findDeviceByName(String name) {
		return deviceCacheService.getDeviceByName(name);
	}

	/**
	 * Builds a Device from the ping without saving it and without setting a status.
	 * DeviceType.findType is not caught here, unlike in updateParams, so an unknown type string
	 * stops creation.
	 */
	public Device createDevice(PingDto pingDto, String ipAddress) {
		return new Device().setMac(pingDto.getMac()).setName(pingDto.getName())
				.setTimezone(pingDto.getTimezone()).setType(DeviceType.findType(pingDto.getType()))
				.setIpAdress(ipAddress).setPort(pingDto.getPort())
				.setLicenseValid(pingDto.isLicenseValid());
	}

	public Device save(Device device) {
		return devicesRepository.save(device);
	}

	/**
	 * Soft delete: the record stays but is flagged deleted and given DISABLE_DC_CONNECTION. The
	 * cache is refreshed with the instance returned by save, and a DEVICE_DELETED event follows.
	 */
	public void deleteDevice(Long id) {
		Device device = save(findById(id).setDeleted(true).setStatus(DeviceStatus.DISABLE_DC_CONNECTION));
		deviceCacheService.addDevice(device);
		createEventOnDeviceDelete(device);
	}

	/**
	 * Thin entry point over updateParams; the updated device it returns is discarded.
	 */
	public void connect(Device device, PingDto pingDto, DeviceStatus status, String ipAddress) {
		updateParams(device, pingDto, status, ipAddress);
	}

	/**
	 * Id variant: applies the status change below, then records a DEVICE_DISCONNECTED event. The
	 * Device overload does not create an event.
	 */
	public void disconnect(Long id) {
		Device device = findById(id);
		disconnect(device);
		createEventOnDisconnected(device);
	}

	/**
	 * Online, licence-error and blocked devices become DISCONNECTED. A user-approved CONNECTED
	 * device becomes ATTACHED_DISCONNECTED, so the approval can be told apart later. Any other
	 * status is left as is, but the device is still re-cached and saved.
	 */
	public void disconnect(Device device) {
		switch (device.getStatus()) {
		case ONLINE:
		case LICENSE_ERROR:
		case BLOCKED:
			device.setStatus(DeviceStatus.DISCONNECTED);
			break;
		case CONNECTED:
			device.setStatus(DeviceStatus.ATTACHED_DISCONNECTED);
			break;
		default:
			break;
		}
		deviceCacheService.addDevice(device);
		save(device);
	}

	/**
	 * A new device starts ONLINE, meaning it is seen but not yet approved. It is saved before it
	 * is cached, and a NEW_DEVICE_CONNECTED event is then created.
	 */
	public Device connectNewDevice(PingDto pingDto, String ipAddress) {
		Device device = createDevice(pingDto, ipAddress).setStatus(DeviceStatus.ONLINE);
		save(device);
		deviceCacheService.addDevice(device);
		createEventOnNewConnected(device);
		return device;
	}

	/**
	 * Only ONLINE, BLOCKED or CONNECTED devices can be approved or blocked. For example, an ONLINE
	 * device with isPermit=true becomes CONNECTED. If the device already has the target status
	 * nothing is written. Otherwise only the status column is updated through
	 * devicesRepository.setStatus rather than a full save. Any other status throws
	 * DeviceConnectionException.
	 */
	public Device permitConnectByUser(Long id, boolean isPermit) {
		Device device = findById(id);
		DeviceStatus deviceStatus = device.getStatus();
		switch (deviceStatus) {
		case ONLINE:
		case BLOCKED:
		case CONNECTED:
			DeviceStatus status = isPermit ? DeviceStatus.CONNECTED : DeviceStatus.BLOCKED;
			if (deviceStatus != status) {
				device.setStatus(status);
				deviceCacheService.addDevice(device);
				devicesRepository.setStatus(device.getId(), status);
			}
			return device;
		default:
			throw new DeviceConnectionException(device);
		}
	}

	/**
	 * Copies each ping field onto the device only when it differs, then stamps lastPacket with the
	 * current time and writes to cache and repository. The stored name, MAC and timezone, and the
	 * ping's type, must be non-null because they are dereferenced directly.
	 */
	private Device updateParams(Device device, PingDto pingDto, DeviceStatus status, String ipAddress) {
		if (!device.getName().equals(pingDto.getName())) {
			device.setName(pingDto.getName());
		}
		if (!device.getMac().equals(pingDto.getMac())) {
			device.setMac(pingDto.getMac());
		}
		try {
			// Types are compared case-insensitively after trimming the ping value. If the new type
			// cannot be resolved, the old type is kept and only a log line is written, so a bad
			// type never blocks the rest of the update.
			if (!device.getType().toString().equalsIgnoreCase(pingDto.getType().trim())) {
				device.setType(DeviceType.findType(pingDto.getType()));
			}
		} catch (DeviceTypeNotFoundException ex) {
			log.error("Устройство " + device.getMac() + " имеет некорректный тип: " + pingDto.getType());
		}
		if (!Objects.equals(device.getPort(), pingDto.getPort())) {
			device.setPort(pingDto.getPort());
		}
		if (!device.getTimezone().equals(pingDto.getTimezone())) {
			device.setTimezone(pingDto.getTimezone());
		}
		if (device.getStatus() != status) {
			device.setStatus(status);
		}
		if (!Objects.equals(device.getLicenseValid(), pingDto.isLicenseValid())) {
			device.setLicenseValid(pingDto.isLicenseValid());
		}
		if (!Objects.equals(device.getIpAdress(), ipAddress)) {
			device.setIpAdress(ipAddress);
		}

		device.setLastPacket(new Timestamp(System.currentTimeMillis()));
		deviceCacheService.addDevice(device);
		save(device);
		return device;
	}

	/**
	 * Moving a device to another group also removes it from every user's device list, so users
	 * keep no access that came from the old group. The cache is refreshed last.
	 */
	public void relocateDevice(Long deviceId, Long groupId) {
		Device device = deviceCacheService.getDevice(deviceId);
		device.setGroupId(groupId);
		save(device);
		usersDevicesControlService.deleteDeviceForAllUsers(deviceId);
		deviceCacheService.addDevice(device);
	}

	/**
	 * These factory wrappers each bind one Events constant to the device; the two private ones are
	 * used only by disconnect(Long) and deleteDevice.
	 */
	public Event createEventOnConnectedWithNewName(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_CONNECTED_WITH_NEW_NAME, device);
	}

	public Event createEventOnConnectedWithNewMac(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_CONNECTED_WITH_NEW_MAC, device);
	}

	public Event createEventOnNewConnected(Device device) {
		return eventsFactory.createEvent(Events.NEW_DEVICE_CONNECTED, device);
	}

	public Event createEventOnDisconnectedByMac(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_DISCONNECTED_BY_MAC, device);
	}

	public Event createEventOnDisconnectedByName(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_DISCONNECTED_BY_NAME, device);
	}

	public Event createEventOnBlockedByLicense(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_BLOCKED_BY_LICENSE, device);
	}

	public Event createEventOnConnectedAfterDeletion(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_CONNECTED_AFTER_DELETION, device);
	}

	private Event createEventOnDisconnected(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_DISCONNECTED, device);
	}

	private Event createEventOnDeviceDelete(Device device) {
		return eventsFactory.createEvent(Events.DEVICE_DELETED, device);
	}
	
	public DevicesControlService(final EventsFactory eventsFactory, final DevicesRepository devicesRepository,
			final DeviceCacheService deviceCacheService, final UsersControlService usersControlService,
			final UsersDevicesControlService usersDevicesControlService) {
		this.eventsFactory = eventsFactory;
		this.devicesRepository = devicesRepository;
		this.deviceCacheService = deviceCacheService;
		this.usersControlService = usersControlService;
		this.usersDevicesControlService = usersDevicesControlService;
	}
	
}
