/*
 * Decides how to treat a device ping by matching its MAC and name against known devices, applies
 * the resulting connection change and reports it as a ConnectionSituation. detectCase branches on
 * which lookups matched: both, MAC only, name only, or neither, the last registering a new device.
 * Connect paths go through connectDevice, which updates the device through the devices service and
 * registers its id with the connection scheduler. Disconnect paths only record an event.
 */
package ru.solnovex.spo.dc.closed.api.v1.toolbox;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.enums.ConnectionSituation;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.exceptions.DeviceNotFoundException;
import ru.solnovex.spo.dc.scheduled.DeviceConnectionScheduler;

@Component
public class ConnectDetector {

    private final static Logger log = LoggerFactory.getLogger(ConnectDetector.class);

    private final DevicesControlService devicesControlService;
    private final DeviceConnectionScheduler deviceConnectionScheduler;

    public ConnectionSituation detectCase(PingDto pingDto, String ipAddress) {
        Device deviceByMac = null;
        Device deviceByName = null;

        // A lookup that throws DeviceNotFoundException counts as no match and leaves the variable
        // null.
        try {
            deviceByMac = devicesControlService
                    .findDeviceByMac(pingDto.getMac());
        }catch (DeviceNotFoundException ignore) {}

        try {
            deviceByName = devicesControlService
                    .findDeviceByName(pingDto.getName());
        }catch (DeviceNotFoundException ignore) {}

        if (deviceByMac != null && deviceByName != null) {
            return handleCaseByDevices(
                    deviceByMac,
                    deviceByName,
                    pingDto,
                    ipAddress
            );
        }else if(deviceByMac != null) {
            return handleCaseByMac(deviceByMac, pingDto, ipAddress);
        }else if (deviceByName != null) {
            return handleCaseByName(deviceByName, pingDto, ipAddress);
        }else{
            // Neither lookup matched, so the ping is registered as a new device and its id is
            // added to the scheduler.
            Device device = devicesControlService.connectNewDevice(pingDto, ipAddress);
            deviceConnectionScheduler.addConnection(device.getId());
            log.info("Connect new device {}", pingDto.getName());
            return ConnectionSituation.CONNECT_NEW_DEVICE;
        }
    }

    private ConnectionSituation handleCaseByDevices(
            Device deviceByMac,
            Device deviceByName,
            PingDto pingDto,
            String ipAddress
    ) {
        // Different ids mean the MAC and the name belong to two different records, so the ping is
        // refused with DISCONNECT_BY_NAME and the event is recorded on the MAC-matched device.
        if (Objects.equals(deviceByMac.getId(), deviceByName.getId())) {
            ConnectionSituation connectionSituation;
            ConnectionSituation result = null;

            // A deleted device is revived. The flag is cleared before connectDevice so the device
            // passed to connect is no longer marked deleted, and it comes up ONLINE.
            // connectByPreviousStatus is then skipped because connectionSituation is already set.
            if (deviceByMac.isDeleted()){
                deviceByMac.setDeleted(false);
                log.info("Connect device {}, which was deleted", deviceByName.getName());
                connectDevice(deviceByMac, pingDto, DeviceStatus.ONLINE,ipAddress);
                connectionSituation = ConnectionSituation.CONNECT_DELETED_DEVICE;
                devicesControlService.createEventOnConnectedAfterDeletion(deviceByMac);
            }else{
                connectionSituation = checkStatus(deviceByMac, pingDto, ipAddress);
                result = checkActionOperator(deviceByMac);
            }
            // This branch is reached only when the ping reported neither LICENSE_ERROR nor
            // DISABLE_DC_CONNECTION. Operator states take precedence over CONNECT_OLD_DEVICE; for
            // example, a stored BLOCKED status yields BLOCK_BY_OPERATOR, and the device is
            // reconnected still BLOCKED through the default branch of connectByPreviousStatus.
            if (connectionSituation == null) {
                if (result != null) {
                    connectionSituation = result;
                }else {
                    connectionSituation = ConnectionSituation.CONNECT_OLD_DEVICE;
                }
                log.info("Connect old device {} ", deviceByName.getName());
                connectByPreviousStatus(deviceByMac, pingDto, ipAddress);
            }
            return connectionSituation;
        }else{
            log.info("Disconnect device {}, wrong name", deviceByName.getName());
            devicesControlService.createEventOnDisconnectedByName(deviceByMac);
            return ConnectionSituation.DISCONNECT_BY_NAME;
        }
    }

    private ConnectionSituation handleCaseByName(
            Device deviceByName,
            PingDto pingDto,
            String ipAddress
    ) {
        // The name matched but the MAC did not. A deleted record is taken over by this device and
        // connected ONLINE, while a live record causes the ping to be refused with
        // DISCONNECT_BY_MAC.
        if (deviceByName.isDeleted()){
            deviceByName.setDeleted(false);
            connectDevice(deviceByName, pingDto, DeviceStatus.ONLINE, ipAddress);
            devicesControlService.createEventOnConnectedWithNewMac(deviceByName);
            log.info("Connect device {} with new mac {}", deviceByName.getName(), deviceByName.getMac());

            return ConnectionSituation.CONNECT_DEVICE_WITH_NEW_MAC;
        }else{
            log.info("Disconnect device {}, wrong mac {}", deviceByName.getName(), deviceByName.getMac());
            devicesControlService.createEventOnDisconnectedByMac(deviceByName);
            return ConnectionSituation.DISCONNECT_BY_MAC;
        }
    }

    private ConnectionSituation handleCaseByMac(
            Device deviceByMac,
            PingDto pingDto,
            String ipAddress
    ) {
        // The MAC matched but no device has the pinged name, so the device is connected ONLINE and
        // the name change is recorded as an event.
        connectDevice(deviceByMac, pingDto, DeviceStatus.ONLINE, ipAddress);
        log.info("Connect device {} with new name", deviceByMac.getName());
        devicesControlService.createEventOnConnectedWithNewName(deviceByMac);

        return ConnectionSituation.CONNECT_DEVICE_WITH_NEW_NAME;
    }

    /**
     * Maps operator-set statuses to their situations; any other status returns null, and the
     * caller then falls back to CONNECT_OLD_DEVICE.
     */
    private ConnectionSituation checkActionOperator(Device device) {
        switch (device.getStatus()) {
            case CONNECTED:
                return ConnectionSituation.CONNECT_BY_OPERATOR;
            case BLOCKED:
                return ConnectionSituation.BLOCK_BY_OPERATOR;
            default:
                return null;
        }
    }

    private ConnectionSituation checkStatus(
            Device device,
            PingDto pingDto,
            String ipAddress
    ){
        // Only the status reported in the ping is checked here. A non-null return means the device
        // has already been connected with that status; DISABLE_DC_CONNECTION then removes the id
        // that connectDevice just added to the scheduler.
        DeviceStatus status = pingDto.getPingStatus();
        if (status == DeviceStatus.LICENSE_ERROR) {
            connectDevice(device, pingDto, DeviceStatus.LICENSE_ERROR, ipAddress);
            devicesControlService.createEventOnBlockedByLicense(device);
            return ConnectionSituation.BLOCK_BY_LICENSE;
        }else if(status == DeviceStatus.DISABLE_DC_CONNECTION){
            connectDevice(device, pingDto, DeviceStatus.DISABLE_DC_CONNECTION, ipAddress);
            deviceConnectionScheduler.deleteConnection(device.getId());
            return ConnectionSituation.DISCONNECT_BY_DEVICE;
        }
        return null;
    }

    private void connectDevice(
            Device device,
            PingDto pingDto,
            DeviceStatus status,
            String ipAddress
    ) {
        devicesControlService.connect(device, pingDto, status, ipAddress);
        deviceConnectionScheduler.addConnection(device.getId());
    }

    private void connectByPreviousStatus(
            Device device,
            PingDto pingDto,
            String ipAddress
    ) {
        // Stored offline or error states come back ONLINE, ATTACHED_DISCONNECTED comes back
        // CONNECTED, and any other status is kept. For example, a stored LICENSE_ERROR followed by
        // a ping with no error status reconnects the device as ONLINE.
        switch (device.getStatus()) {
            case DISCONNECTED:
            case DISABLE_DC_CONNECTION:
            case LICENSE_ERROR:
                connectDevice(device, pingDto, DeviceStatus.ONLINE, ipAddress);
                break;
            case ATTACHED_DISCONNECTED:
                connectDevice(device, pingDto, DeviceStatus.CONNECTED, ipAddress);
                break;
            default:
                connectDevice(device, pingDto, device.getStatus(), ipAddress);
        }
    }

    public ConnectDetector(final DevicesControlService devicesControlService,
            final DeviceConnectionScheduler deviceConnectionScheduler) {
        this.devicesControlService = devicesControlService;
        this.deviceConnectionScheduler = deviceConnectionScheduler;
    }

}
