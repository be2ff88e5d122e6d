/*
 * Maps an upload settings block with three switches, a report time, a port and an address to JSON
 * via Jackson, with Lombok supplying chained setters that return this. toDefaults resets every
 * field to fixed values and returns the same instance; dropIncorrect returns it with no field
 * checked or changed.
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
@JsonRootName("httpUploadConfig")
public class HttpUploadCfg extends AbstractJson {

  Boolean enable;
  Boolean deleteToUploadEnable;
  Boolean lteUploadEnable;
  Integer reportTime;
  Integer port;
  String ip;

  /**
   * Because each of the six fields is assigned, calling this after deserialization discards every
   * value read from JSON.
   */
  @Override
  public HttpUploadCfg toDefaults() {
    this.enable = false;
    this.deleteToUploadEnable = false;
    this.lteUploadEnable = false;
    this.reportTime = 30;
    this.port = 0;
    this.ip = "0.0.0.0";
    return this;
  }


  @Override
  public HttpUploadCfg dropIncorrect() {
    return this;
  }
}
