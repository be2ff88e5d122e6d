/*
 * Holds a single string field named unix as a JSON object under the root name timestamp, readable
 * only through its Lombok getter. toDefaults sets the field to an empty string, so after that call
 * the field is non-null and is included when serialized.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonRootName("timestamp")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class Ts extends AbstractJson {
    @Getter
    private String unix;

    @Override
    public Ts toDefaults() {
        this.unix = "";
        return this;
    }

    @Override
    public Ts dropIncorrect() {
        return this;
    }
}
