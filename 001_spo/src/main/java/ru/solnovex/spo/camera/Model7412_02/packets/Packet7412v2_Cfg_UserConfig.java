/*
 * Packet for user accounts: each constructor wraps a UserConfig in a Cfg stored in the inherited
 * cfg field, and unknown JSON properties are skipped on read.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.AbstractPacket7412v2;
import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;
import ru.solnovex.spo.camera.Model7412_02.dto.UserConfig;

/**
 *  Учетные записи пользователей.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Cfg_UserConfig extends AbstractPacket7412v2 {

    public Packet7412v2_Cfg_UserConfig() {
        cfg = new Cfg<>(new UserConfig());
    }

    public Packet7412v2_Cfg_UserConfig(UserConfig userConfig) {
        cfg = new Cfg<>(userConfig);
    }

}
