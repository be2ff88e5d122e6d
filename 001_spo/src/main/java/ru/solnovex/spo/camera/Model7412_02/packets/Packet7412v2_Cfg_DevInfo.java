/*
 * Packet whose inherited cfg field holds a Cfg around device information. Without arguments it
 * wraps a new DeviceInfo, otherwise the one passed in, and unknown JSON keys are ignored.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.DeviceInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_DevInfo extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_DevInfo() {
        cfg = new Cfg<>(new DeviceInfo());
    }

    public Packet7412v2_Cfg_DevInfo(DeviceInfo deviceInfo) {
        this.cfg = new Cfg<>(deviceInfo);
    }
}
