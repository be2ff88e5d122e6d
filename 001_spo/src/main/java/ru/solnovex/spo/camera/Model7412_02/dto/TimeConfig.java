/*
 * Holds clock settings as a JSON object: a time value, zone and dst integers, an NTP switch and a
 * list of NTP server strings. Null fields are left out of output. toDefaults takes the current
 * time and gets its server list from a freshly defaulted NtpServer.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("timeConfig")
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class TimeConfig extends AbstractJson {
    private Long time;
    private Integer timeZone;
    private Integer dst;
    private Boolean ntpEnable;
    private List<String> ntpServer;

    @Override
    public AbstractJson toDefaults() {
        // Epoch milliseconds read at the moment of the call, so two defaulted objects usually
        // differ in this field.
        this.time = System.currentTimeMillis();
        this.timeZone = 180;
        this.dst = 0;
        this.ntpEnable = true;
        // This yields a new empty ArrayList, so the default server list is empty, mutable and not
        // shared with any other object.
        this.ntpServer = new NtpServer()
                .toDefaults()
                .getValues();

        return this;
    }

    @Override
    public AbstractJson dropIncorrect() {
        return this;
    }
}
