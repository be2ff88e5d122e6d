/*
 * Holds a JSON-mapped settings block of two switches and four integer levels, filled by Jackson or
 * by the chained setters Lombok generates. toDefaults overwrites every field in place and returns
 * the same object, so it can follow the no-argument constructor in one expression; dropIncorrect
 * hands the object back untouched.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;
import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

/**
 * Equality and hash code compare only the six fields declared here, not any state held by
 * AbstractJson.
 */
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
@Accessors(chain = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("gSensorConfig")
public class GSensorConfig extends AbstractJson {

  Boolean enable;
  Boolean ffEnable;
  Integer levelIndex;
  Integer levelHigh;
  Integer levelMedium;
  Integer levelLow;

  @Override
  public GSensorConfig toDefaults() {
    this.enable = false;
    this.ffEnable = false;
    this.levelIndex = 1;
    this.levelHigh = 100;
    this.levelMedium = 200;
    this.levelLow = 300;
    return this;
  }

  @Override
  public GSensorConfig dropIncorrect() {
    return this;
  }
}
