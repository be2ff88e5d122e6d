/*
 * Maps the remote JSON section with no fields of its own; incoming properties are skipped, and
 * toDefaults and dropIncorrect return the object untouched so calls can be chained.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

/**
 * Удалённый журнал (содержимое не используется)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("remote")
@EqualsAndHashCode(callSuper = false)
@ToString
public class Remote extends AbstractJson {

    @Override
    public Remote toDefaults() {
        return this;
    }

    @Override
    public Remote dropIncorrect() {
        return this;
    }
}
