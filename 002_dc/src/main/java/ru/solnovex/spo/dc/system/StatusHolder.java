/*
 * Spring-managed holder of mutable system and connection status, starting as WORKING and
 * DISCONNECTED, with Lombok-generated accessors.
 */
package ru.solnovex.spo.dc.system;

import org.springframework.stereotype.Component;

import lombok.Data;
import ru.solnovex.spo.dc.enums.ConnectionStatus;
import ru.solnovex.spo.dc.enums.SystemStatus;

@Component
@Data
public class StatusHolder {
    private SystemStatus systemStatus = SystemStatus.WORKING;
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
}
