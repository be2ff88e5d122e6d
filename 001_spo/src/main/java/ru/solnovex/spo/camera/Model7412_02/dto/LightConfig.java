/*
 * Carries LED and IR-cut settings between the program and JSON; the six fields stay null until set
 * or until toDefaults replaces all of them, and null ones are omitted when serializing.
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
@JsonRootName("lightConfig")
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class LightConfig extends AbstractJson{
    private Boolean ledEnable;
    /**
     * Mode and GPIO values are stored as plain integers with no range check here, since
     * dropIncorrect accepts any value, including null.
     */
    private Integer ircutMode;
    private Integer irledOnGpioVal;
    private Integer ircutOnGpioVal;
    private Integer ircutOnAdcVal;
    private Integer ircutOffAdcVal;

    /**
     * Устанавливает данные класса по умолчанию
     */
    @Override
    public LightConfig toDefaults() {
        this.ledEnable = false;
        this.ircutMode = 0;
        this.irledOnGpioVal = 1;
        this.ircutOnGpioVal = 1;
        // After toDefaults the on threshold, 2700, is lower than the off threshold, 3800.
        this.ircutOnAdcVal = 2700;
        this.ircutOffAdcVal = 3800;
        return this;
    }

    /**
     * Проверять нечего, объект возвращается без изменений
     */
    @Override
    public LightConfig dropIncorrect() {
        return this;
    }
}
