/*
 * Models an alarm message read from or written to JSON under the root name alarm: three strings
 * plus a timestamp and a GNSS position, stored under the JSON keys timestamp and gnss rather than
 * their field names. Getters come from Lombok, while the two nested setters are written by hand
 * and carry the same JSON names, so reading and writing agree. toDefaults fills placeholder
 * values, and dropIncorrect returns the object unchanged.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;
import ru.solnovex.spo.camera.Model7412_02.Checkable;
import ru.solnovex.spo.camera.Model7412_02.dto.Nmea;
import ru.solnovex.spo.camera.Model7412_02.dto.Ts;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("alarm")
@EqualsAndHashCode
@ToString
public class Packet7412v2_Alarm extends AbstractJson implements Checkable {

    @Getter
    @Setter
    private String id;
    @Getter
    @Setter
    private String userhash;
    @Getter
    @Setter
    private String stream;
    @JsonProperty("timestamp")
    @Getter
    private Ts ts;
    @JsonProperty("gnss")
    @Getter
    private Nmea nmea;

    /**
     * Declared to return AbstractJson, so a chained call on the result sees only AbstractJson
     * methods unless it is cast.
     */
    @Override
    public AbstractJson toDefaults() {
        id = "ABCDEF";
        userhash = "ABCDEF";
        stream = "off";
        ts = new Ts().toDefaults();
        nmea = new Nmea().toDefaults();
        return this;
    }

    @Override
    public AbstractJson dropIncorrect() {
        return this;
    }

    /**
     * Declaring the five-argument constructor stops Java from generating a default one, so this
     * constructor keeps the class buildable without arguments, as Jackson needs.
     */
    public Packet7412v2_Alarm() {
    }

    public Packet7412v2_Alarm(String id, String userhash, String stream, Ts ts, Nmea nmea) {
        this.id = id;
        this.userhash = userhash;
        this.stream = stream;
        this.ts = ts;
        this.nmea = nmea;
    }

    @JsonProperty("timestamp")
    public void setTs(Ts ts) {
        this.ts = ts;
    }

    @JsonProperty("gnss")
    public void setNmea(Nmea nmea) {
        this.nmea = nmea;
    }

    @Override
    public boolean check(String response) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
