/*
 * Request packet with three text fields, direction, stream state and codec, mapped by Jackson with
 * null fields left out on write and unknown incoming fields ignored.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Data;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;
import ru.solnovex.spo.camera.Model7412_02.Checkable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("request")
@Data
public class Packet7412v2_Request extends AbstractJson implements Checkable {

    private String dir;

    private String stream;

    private String codec;

    /**
     * Sets fixed defaults, receive direction, stream off and H.264 codec, and returns this so the
     * call can be chained.
     */
    @Override
    public AbstractJson toDefaults() {
        dir = "receive";
        stream = "off";
        codec = "H.264";
        return this;
    }

    /**
     * Removes nothing; the object comes back unchanged.
     */
    @Override
    public AbstractJson dropIncorrect() {
        return this;
    }

    /**
     * Leaves all three fields null, so none of them is written to JSON until set.
     */
    public Packet7412v2_Request() {

    }

    public Packet7412v2_Request(final String dir, final String stream, final String codec) {
        this.dir = dir;
        this.stream = stream;
        this.codec = codec;
    }

    @Override
    public boolean check(String response) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
