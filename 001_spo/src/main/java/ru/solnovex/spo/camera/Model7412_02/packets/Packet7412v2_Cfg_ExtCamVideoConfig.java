/*
 * Packet that puts external-camera video settings into its inherited cfg field as a Cfg, using a
 * new ExtCamVideoConfig when none is given.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.ExtCamVideoConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_ExtCamVideoConfig extends AbstractPacket7412v2 {
    public Packet7412v2_Cfg_ExtCamVideoConfig() {
        cfg = new Cfg<>(new ExtCamVideoConfig());
    }

    /**
     * The argument is wrapped as given, with no null check made here.
     */
    public Packet7412v2_Cfg_ExtCamVideoConfig(ExtCamVideoConfig extCamVideoCfg) {
        this.cfg = new Cfg<>(extCamVideoCfg);
    }
}
