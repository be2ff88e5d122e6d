/*
 * Packet for GPS settings: its cfg field, set by either constructor, wraps the supplied GpsConfig
 * or a freshly created one. Unknown JSON keys are skipped when it is read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.GpsConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_GpsConfig extends AbstractPacket7412v2 {
    public Packet7412v2_Cfg_GpsConfig() {
        cfg = new Cfg<>(new GpsConfig());
    }

    public Packet7412v2_Cfg_GpsConfig(GpsConfig gpsConfig) {
        this.cfg = new Cfg<>(gpsConfig);
    }
}
