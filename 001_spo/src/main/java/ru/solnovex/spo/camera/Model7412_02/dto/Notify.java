/*
 * Holds two on/off notification flags as a JSON object. Null fields are left out when it is
 * serialized, and unknown input properties are skipped when it is read. toDefaults switches both
 * flags off, and dropIncorrect leaves the object as it is.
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
@JsonRootName("notify")
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class Notify extends AbstractJson {
    private Boolean audioEnable;

    private Boolean motoEnable;

    @Override
    public Notify toDefaults() {
        this.audioEnable = false;
        this.motoEnable = false;

        return this;
    }

    @Override
    public Notify dropIncorrect() {
        return this;
    }
}
