/*
 * Jackson bean for GPS settings, serialized under the root name "gpsConfig", with null fields
 * omitted on write and unknown properties ignored on read, so a partial config carries only the
 * fields that are set; Lombok adds chained setters.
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
 * With callSuper false, equality and hash use only the five fields here, not any AbstractJson
 * state.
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
@JsonRootName("gpsConfig")
public class GpsConfig extends AbstractJson {

  Boolean enable;
  Integer pwrSaveMode;
  Integer reportTime;
  Integer outputFormat;
  AGps aGps;

  @Override
  public GpsConfig toDefaults() {
    this.enable = false;
    this.pwrSaveMode = 0;
    this.reportTime = 30;
    this.outputFormat = 0;
    // An existing AGps is reset in place rather than replaced.
    if (this.aGps == null) {
      this.aGps = new AGps();
    }
    this.aGps.toDefaults();
    return this;
  }

  @Override
  public GpsConfig dropIncorrect() {
    // No field is checked or cleared; this is returned unchanged for chaining.
    return this;
  }
}
