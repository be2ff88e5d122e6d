/*
 * Checks the caller's IP and the fields of a ping DTO, throwing at the first failed check and
 * returning nothing when all pass. The checks run in a fixed order: IP, port, MAC and name,
 * timezone, type. A null or blank value gives EmptyDataException, and a present but bad IP or port
 * gives its own exception.
 */
package ru.solnovex.spo.dc.closed.api.v1.toolbox;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.dc.constants.Constants;
import ru.solnovex.spo.dc.enums.DeviceType;
import ru.solnovex.spo.dc.exceptions.DeviceTypeNotFoundException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.exceptions.IpValidationException;
import ru.solnovex.spo.dc.exceptions.PortValidationException;

@Component
public class DeviceParamsValidator {

    public void validateParams(
            PingDto pingDto,
            String ipAddress
    ) {
        // Because the IP is checked first, a missing IP is reported before any DTO field problem.
        validateIp(ipAddress);
        validatePort(pingDto.getPort());
        validateMacAndName(pingDto);
        validateTimezone(pingDto);
        validateType(pingDto);
    }

    private void validateMacAndName(PingDto pingDto) {
        String name = pingDto.getName();
        String mac = pingDto.getMac();
        if(mac == null || mac.isBlank() || name == null || name.isBlank()) {
            throw new EmptyDataException();
        }
    }

    private void validateTimezone(PingDto pingDto) {
        String timezone = pingDto.getTimezone();
        if(timezone == null || timezone.isBlank()) {
            throw new EmptyDataException();
        }
    }

    private void validateType(PingDto pingDto) throws DeviceTypeNotFoundException {
        String type = pingDto.getType();
        if (type == null || type.isBlank()) {
            throw new EmptyDataException();
        }
        // The returned type is discarded; the lookup runs only as a check, for which
        // DeviceTypeNotFoundException is declared.
        DeviceType.findType(type);
    }

    private void validateIp(String dcIp) {
        if(dcIp == null || dcIp.isBlank()) {
            throw new EmptyDataException();
        }
        // matches() needs the whole string to fit the pattern, not just a part of it.
        if (!Constants.PATTERN_IP.matcher(dcIp).matches()) {
            throw new IpValidationException(dcIp);
        }
    }

    private void validatePort(Integer port) {
        if(port == null) {
            throw new EmptyDataException();
        }
        // Both bounds are exclusive: a port equal to MIN_PORT or MAX_PORT is rejected.
        if (port <= Constants.MIN_PORT || port >= Constants.MAX_PORT) {
            throw new PortValidationException(port);
        }
    }
}
