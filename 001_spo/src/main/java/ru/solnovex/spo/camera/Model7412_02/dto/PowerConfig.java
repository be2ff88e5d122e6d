/*
 * Carries power and screen settings as a JSON object: four integer values, two boolean switches
 * and an integer mode. Every field can be null, so unset fields are left out of serialized output,
 * and unknown input properties are skipped.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("powerConfig")
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class PowerConfig extends AbstractJson {
    private Integer screenBacklight;
    private Integer screenOff;
    private Integer sleep;
    private Integer hibernation;

    private Boolean poweroffEnable;
    private Boolean gpioReser;

    private Integer transportMode;

    /**
     * Sets every field to zero or false, so after this call no field is null and all seven appear
     * in serialized output.
     */
    @Override
    public PowerConfig toDefaults() {
        this.screenBacklight = 0;
        this.screenOff = 0;
        this.sleep = 0;
        this.hibernation = 0;
        this.poweroffEnable = false;
        this.gpioReser = false;
        this.transportMode = 0;
        return this;
    }

    @Override
    public PowerConfig dropIncorrect() {
        return this;
    }


}
