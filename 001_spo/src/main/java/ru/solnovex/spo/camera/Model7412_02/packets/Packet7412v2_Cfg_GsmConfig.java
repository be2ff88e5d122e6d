/*
 * Packet for GSM settings that stores a Cfg around a GsmConfig in the cfg field from its
 * superclass, built from a new GsmConfig or the caller's, and ignores unknown JSON keys.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.GsmConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_GsmConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_GsmConfig() {
        cfg = new Cfg<>(new GsmConfig());
    }
    public Packet7412v2_Cfg_GsmConfig(GsmConfig gsmCfg) {
        this.cfg = new Cfg<>(gsmCfg);
    }
}
