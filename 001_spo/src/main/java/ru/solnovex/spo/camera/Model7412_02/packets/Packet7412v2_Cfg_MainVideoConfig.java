/*
 * Packet for the main stream's video parameters: each constructor wraps a MainVideoConfig in a Cfg
 * held in the inherited cfg field, and unknown JSON properties are skipped on read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.MainVideoConfig;

/**
 * Главный поток. Параметры видеопотока.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_MainVideoConfig extends AbstractPacket7412v2 {

    /**
     * No-argument form Jackson can use, starting from a new MainVideoConfig.
     */
    public Packet7412v2_Cfg_MainVideoConfig() {
        cfg = new Cfg<>(new MainVideoConfig());
    }

    public Packet7412v2_Cfg_MainVideoConfig(MainVideoConfig mainVideoCfg) {
        cfg = new Cfg<>(mainVideoCfg);
    }

}
