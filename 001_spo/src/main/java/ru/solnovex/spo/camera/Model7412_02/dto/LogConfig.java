/*
 * Maps logging settings, including a nested Remote block, to JSON; toDefaults resets the scalar
 * fields and then the nested object, so one call yields a fully populated tree.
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
@JsonRootName("logConfig")
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class LogConfig extends AbstractJson{
    private Integer level;
    private Boolean fileEnable;
    private Integer filePath;
    /**
     * Serialized as its own JSON sub-object; it stays null after deserialization when the key is
     * absent.
     */
    private Remote remote;

    /**
     * Устанавливает данные класса по умолчанию
     */
    @Override
    public LogConfig toDefaults() {
        this.level = 6;
        this.fileEnable = true;
        this.filePath = 1;
        // An existing Remote is reset in place, so other holders of that reference see the change;
        // creating one only when null avoids a NullPointerException on a fresh instance.
        if (this.remote == null) {
            this.remote = new Remote();
        }
        this.remote.toDefaults();
        return this;
    }

    /**
     * Проверять нечего, объект возвращается без изменений
     */
    @Override
    public LogConfig dropIncorrect() {
        return this;
    }
}
