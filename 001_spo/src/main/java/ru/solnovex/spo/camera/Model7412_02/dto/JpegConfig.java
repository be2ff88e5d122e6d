/*
 * Holds two JPEG settings as a Jackson-mapped object under the root name jpegConfig; toDefaults
 * fills both fields and returns the same instance, and dropIncorrect passes it through untouched.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

/**
 * Null fields are left out of the JSON and unknown incoming keys are ignored, so a partly filled
 * object round-trips without errors.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("jpegConfig")
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class JpegConfig extends AbstractJson{
    private Integer photoNumber;
    private Integer photoResolution;

    /**
     * Устанавливает данные класса по умолчанию
     */
    @Override
    public JpegConfig toDefaults() {
        this.photoNumber = 1;
        this.photoResolution = 4;
        return this;
    }

    /**
     * Проверять нечего, объект возвращается без изменений
     */
    @Override
    public JpegConfig dropIncorrect() {
        return this;
    }
}
