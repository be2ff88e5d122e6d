/*
 * Packet for LBS settings whose constructors put a Cfg around a new or supplied LbsConfig into the
 * inherited cfg field. Unknown JSON keys are ignored on read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.LbsConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_LbsConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_LbsConfig() {
        cfg = new Cfg<>(new LbsConfig());
    }
    public Packet7412v2_Cfg_LbsConfig(LbsConfig lbsCfg) {
        this.cfg = new Cfg<>(lbsCfg);
    }

}
