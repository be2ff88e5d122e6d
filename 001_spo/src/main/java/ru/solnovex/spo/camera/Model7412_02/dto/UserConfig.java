/*
 * Carries the camera id of the userConfig JSON section; setters return this for chaining, and null
 * fields are left out when the object is written.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

/**
 * Учётная запись камеры (id камеры)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("userConfig")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class UserConfig extends AbstractJson {

    private String id;

    @Override
    public UserConfig toDefaults() {
        // Sets an empty string rather than null, so the id still appears in output written with
        // NON_NULL.
        this.id = "";
        return this;
    }

    @Override
    public UserConfig dropIncorrect() {
        // Keeps any id as it is, including an empty one.
        return this;
    }
}
