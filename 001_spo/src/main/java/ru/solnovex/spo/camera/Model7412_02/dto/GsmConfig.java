/*
 * Carries a JSON-mapped settings block of three switches and four strings, read and written
 * through Jackson and Lombok's chained accessors. toDefaults assigns all seven fields and returns
 * the same instance, so the previous values are lost; dropIncorrect performs no checks and returns
 * the object unchanged.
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
@JsonRootName("gsmConfig")
public class GsmConfig extends AbstractJson {

  /**
   * All fields are boxed types, so an unset value stays null and, under the NON_NULL rule above,
   * is left out of the serialized JSON, while unknown incoming keys are skipped.
   */
  Boolean enable;
  Boolean gsmNetworkDiag;
  Boolean autoReboot;
  String timeStrategy;
  String apn;
  String login;
  String password;

  @Override
  public GsmConfig toDefaults() {
    this.enable = false;
    this.gsmNetworkDiag = false;
    this.autoReboot = false;
    this.timeStrategy = "FFFF";
    this.apn = "internet.mts.ru";
    this.login = "mts";
    this.password = "mts";
    return this;
  }

  @Override
  public GsmConfig dropIncorrect() {
    return this;
  }
}
