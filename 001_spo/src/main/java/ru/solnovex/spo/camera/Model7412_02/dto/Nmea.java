/*
 * Wraps a single NMEA string for JSON under the root name nmea; toDefaults fills it and returns
 * this, and dropIncorrect returns it unchanged.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonRootName("nmea")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class Nmea extends AbstractJson {
    private String nmea;

    /**
     * Устанавливает данные класса по умолчанию
     */
    @Override
    public Nmea toDefaults() {
        this.nmea = "nmea";
        return this;
    }

    /**
     * Проверять нечего, объект возвращается без изменений
     */
    @Override
    public Nmea dropIncorrect() {
        return this;
    }
}
