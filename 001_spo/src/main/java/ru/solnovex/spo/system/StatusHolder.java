/*
 * Spring singleton holding the mutable system status and data-center connection status, which
 * start as working and disconnected; Lombok generates the accessors.
 */
package ru.solnovex.spo.system;

import lombok.Data;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.enums.DataCenterConnectionStatus;
import ru.solnovex.spo.enums.SystemStatus;

@Component
@Data
public class StatusHolder {
    private SystemStatus systemStatus = SystemStatus.WORKING;
    private DataCenterConnectionStatus dataCenterConnectionStatus = DataCenterConnectionStatus.DISCONNECTED;
}
