/*
 * Packet holding light settings: each constructor assigns the inherited cfg field a Cfg around a
 * LightConfig, either a new one or the argument. Unknown keys in incoming JSON are ignored.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.LightConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_LightConfig extends AbstractPacket7412v2 {
    public Packet7412v2_Cfg_LightConfig() {
        cfg = new Cfg<>(new LightConfig());
    }

    public Packet7412v2_Cfg_LightConfig(LightConfig lightConfig) {
        this.cfg = new Cfg<>(lightConfig);
    }
}
