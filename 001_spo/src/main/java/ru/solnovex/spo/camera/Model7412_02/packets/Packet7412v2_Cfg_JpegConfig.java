/*
 * Packet wrapping JPEG settings: the cfg field it inherits receives a Cfg around either a new
 * JpegConfig or the one handed to the constructor. Unknown JSON keys are ignored when
 * deserializing.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.JpegConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_JpegConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_JpegConfig() {
        cfg = new Cfg<>(new JpegConfig());
    }

    public Packet7412v2_Cfg_JpegConfig(JpegConfig jpegCfg) {
        this.cfg = new Cfg<>(jpegCfg);
    }
    
}
