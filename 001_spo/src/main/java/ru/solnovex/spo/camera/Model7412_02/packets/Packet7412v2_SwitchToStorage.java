/*
 * Command switching the device to its memory card; the private constant field is written as
 * switch, and check judges the reply.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.solnovex.spo.camera.Model7412_02.Checkable;

/**
 * Переключение на карту памяти.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_SwitchToStorage implements Checkable {

    @JsonProperty("switch")
    private final String sw = "storage";

    @Override
    public boolean check(String response) {

        // Null gives false; the text must hold "result":"OK" with no spaces around the colon.
        return null != response && response.trim().contains("\"result\":\"OK\"");

    }
}
