/*
 * Maps the aGps JSON section without keeping any content: it has no fields, unknown properties are
 * ignored on reading, and toDefaults and dropIncorrect return the same object unchanged.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

/**
 * A-GPS (содержимое не используется)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("aGps")
@EqualsAndHashCode(callSuper = false)
@ToString
public class AGps extends AbstractJson {

    @Override
    public AGps toDefaults() {
        return this;
    }

    @Override
    public AGps dropIncorrect() {
        return this;
    }
}
