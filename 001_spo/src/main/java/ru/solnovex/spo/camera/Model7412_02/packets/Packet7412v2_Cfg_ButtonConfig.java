/*
 * Packet carrying button settings: each constructor stores a Cfg wrapping a ButtonConfig in the
 * cfg field it inherits. The no-argument constructor uses a fresh ButtonConfig, and unknown JSON
 * keys are ignored on read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.ButtonConfig;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_ButtonConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_ButtonConfig() {
        cfg = new Cfg<>(new ButtonConfig());
    }

    public Packet7412v2_Cfg_ButtonConfig(ButtonConfig buttonConfig) {
        this.cfg = new Cfg<>(buttonConfig);
    }
}
