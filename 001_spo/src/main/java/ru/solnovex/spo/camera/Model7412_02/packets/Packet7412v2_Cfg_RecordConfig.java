/*
 * Packet for file recording parameters: each constructor wraps a RecordConfig in a Cfg stored in
 * the inherited cfg field, and unknown JSON properties are skipped on read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.RecordConfig;

/**
 * Параметры записи в файл.
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_RecordConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_RecordConfig() {
        cfg = new Cfg<>(new RecordConfig());
    }

    public Packet7412v2_Cfg_RecordConfig(RecordConfig recordCfg) {
        cfg = new Cfg<>(recordCfg);
    }

}
