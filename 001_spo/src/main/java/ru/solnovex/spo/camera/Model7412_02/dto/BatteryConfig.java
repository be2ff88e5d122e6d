/*
 * Carries battery thresholds, three percentages and two ADC readings, as the body Cfg wraps under
 * batteryConfig. All are nullable Integers, so unset ones are omitted when written. Equality
 * compares only these five fields and ignores superclass state.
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

@EqualsAndHashCode(callSuper = false)
@ToString
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("batteryConfig")
@Accessors(chain = true)
@Setter
@Getter
public class BatteryConfig extends AbstractJson {

  private Integer percentFull;

  private Integer percentAlarm;

  private Integer percentOff;

  private Integer adcFull;

  private Integer adcEmpty;

  @Override
  public BatteryConfig toDefaults() {
    percentFull = 99;
    percentAlarm = 15;
    percentOff = 5;
    adcFull = 0;
    adcEmpty = 0;
    return this;
  }

  @Override
  public BatteryConfig dropIncorrect() {
    return this;
  }
}
