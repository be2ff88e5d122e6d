/*
 * Maps main video encoding settings to JSON under the root name mainVideoConfig; toDefaults writes
 * all four fields and returns the same instance.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("mainVideoConfig")
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class MainVideoConfig extends AbstractJson {
    /**
     * All four fields are nullable Integers; with NON_NULL inclusion, any left unset are absent
     * from the produced JSON.
     */
    private Integer encodeType;
    private Integer encodeMode;
    private Integer mainLowRes;
    private Integer mainHighRes;

    /**
     * Устанавливает данные класса по умолчанию
     */
    @Override
    public AbstractJson toDefaults() {
        this.encodeType = 0;
        this.encodeMode = 0;
        this.mainLowRes = 6;
        this.mainHighRes = 2;
        return this;
    }

    /**
     * Не поддерживается
     */
    @Override
    public AbstractJson dropIncorrect() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
