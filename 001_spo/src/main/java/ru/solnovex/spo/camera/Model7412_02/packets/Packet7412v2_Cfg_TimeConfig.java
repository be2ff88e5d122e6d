/*
 * Packet for time settings: each constructor wraps a TimeConfig in a Cfg stored in the inherited
 * cfg field, and unknown JSON properties are skipped on read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.TimeConfig;

/**
 * Настройки времени.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_TimeConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_TimeConfig() {
        cfg = new Cfg<>(new TimeConfig());
    }

    public Packet7412v2_Cfg_TimeConfig(TimeConfig timeConfig) {
        cfg = new Cfg<>(timeConfig);
    }

}
