/*
 * Packet for logging settings that wraps a LogConfig, new or passed in, in a Cfg stored in the
 * inherited cfg field, and skips unknown JSON keys when read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.LogConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_LogConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_LogConfig() {
        cfg = new Cfg<>(new LogConfig());
    }

    public Packet7412v2_Cfg_LogConfig(LogConfig logConfig) {
        this.cfg = new Cfg<>(logConfig);
    }
}
