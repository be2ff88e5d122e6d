/*
 * Device status packet: identifiers, link channel, battery, memory and stream state as strings,
 * plus a timestamp and GNSS data in nested Ts and Nmea objects. Jackson maps it with nulls left
 * out on write and unknown properties ignored on read; the setters return the instance so a status
 * can be built by chaining, or toDefaults fills in placeholders.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Data;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;
import ru.solnovex.spo.camera.Model7412_02.Checkable;
import ru.solnovex.spo.camera.Model7412_02.dto.Nmea;
import ru.solnovex.spo.camera.Model7412_02.dto.Ts;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("status")
@Data
public class Packet7412v2_Status extends AbstractJson implements Checkable {

    private String id;

    private String unit;

    private String channel;

    private String battery;
    private String memory;
    private String stream;

    /**
     * Appears in JSON as timestamp, not ts; the setter below carries the same name.
     */
    @JsonProperty("timestamp")
    private Ts ts;

    /**
     * Appears in JSON as gnss.
     */
    @JsonProperty("gnss")
    private Nmea nmea;

    @Override
    public boolean check(String response) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Fills placeholder values and hands the nested objects to their own toDefaults, storing what
     * those return.
     */
    @Override
    public Packet7412v2_Status toDefaults() {
        id = "ABCDEF";
        unit = "ABCDEF";
        channel = "WIFI";
        // Empty, not null: under NON_NULL these are still written, as empty strings.
        battery = "";
        memory = "";
        stream = "off";
        ts = new Ts().toDefaults();
        nmea = new Nmea().toDefaults();
        return this;
    }

    @Override
    public Packet7412v2_Status dropIncorrect() {
        return this;
    }

    /**
     * Leaves every field null, so none is written until set.
     */
    public Packet7412v2_Status() {

    }

    public Packet7412v2_Status(final String id, final String unit, final String channel, final String battery, final String memory, final String stream, final Ts ts, final Nmea nmea) {
        this.id = id;
        this.unit = unit;
        this.channel = channel;
        this.battery = battery;
        this.memory = memory;
        this.stream = stream;
        this.ts = ts;
        this.nmea = nmea;
    }

    public Packet7412v2_Status setId(final String id) {
        this.id = id;
        return this;
    }

    public Packet7412v2_Status setUnit(final String unit) {
        this.unit = unit;
        return this;
    }

    public Packet7412v2_Status setChannel(final String channel) {
        this.channel = channel;
        return this;
    }

    public Packet7412v2_Status setBattery(final String battery) {
        this.battery = battery;
        return this;
    }

    public Packet7412v2_Status setMemory(final String memory) {
        this.memory = memory;
        return this;
    }

    public Packet7412v2_Status setStream(final String stream) {
        this.stream = stream;
        return this;
    }

    @JsonProperty("timestamp")
    public Packet7412v2_Status setTs(final Ts ts) {
        this.ts = ts;
        return this;
    }

    @JsonProperty("gnss")
    public Packet7412v2_Status setNmea(final Nmea nmea) {
        this.nmea = nmea;
        return this;
    }
}
