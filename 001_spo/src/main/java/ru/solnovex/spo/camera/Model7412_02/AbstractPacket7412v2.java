/*
 * Base for packets carrying an optional Cfg: doSet and doGet forward to it when present and return
 * this for chaining, and check accepts a response containing a "result":"OK" pair.
 */
package ru.solnovex.spo.camera.Model7412_02;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import ru.solnovex.spo.camera.Model7412_02.dto.Cfg;

public abstract class AbstractPacket7412v2  implements Checkable {
    /**
     * Jackson managed side of a reference pair, serialized normally within the packet.
     */
    @JsonManagedReference
    protected Cfg cfg;//Конфигурация

    public AbstractPacket7412v2 doSet() {
        if (cfg != null) {
            cfg.doSet();
        }
        return this;
    }
    public AbstractPacket7412v2 doGet() {
        if (cfg != null) {
            cfg.doGet();
        }
        return this;
    }

    @Override
    public boolean check(String response) {
        return (null != response && response.trim().contains("\"result\":\"OK\""));
    }

    public Cfg getCfg() {
        return cfg;
    }
}
