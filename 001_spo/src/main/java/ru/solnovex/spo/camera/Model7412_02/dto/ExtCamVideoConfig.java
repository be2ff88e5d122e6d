/*
 * Holds three integer video settings, encodeType, encodeMode and resolution, as the
 * extCamVideoConfig body that Cfg wraps. Null settings are omitted when written, and unknown
 * fields are ignored when read.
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
@JsonRootName("extCamVideoConfig")
@Accessors(chain = true)
@Setter
@Getter
public class ExtCamVideoConfig extends AbstractJson {

  private Integer encodeType;

  private Integer encodeMode;

  private Integer resolution;

  @Override
  public ExtCamVideoConfig toDefaults() {
    // The settings are plain integer codes with no range check; because dropIncorrect returns the
    // object as is, any value read from JSON is kept.
    encodeType = 0;
    encodeMode = 1;
    resolution = 6;
    return this;
  }

  @Override
  public ExtCamVideoConfig dropIncorrect() {
    return this;
  }
}
