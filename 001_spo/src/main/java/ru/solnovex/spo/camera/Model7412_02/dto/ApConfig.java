/*
 * Holds an access-point ssid and numeric password as the JSON body that Cfg writes under the key
 * apConfig. Null fields are left out on output. toDefaults fills both fields and returns the same
 * instance, so calls can chain.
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
@JsonRootName("apConfig")
@Accessors(chain = true)
@Setter
@Getter
public class ApConfig extends AbstractJson {

  private String ssid;

  /**
   * Integer, so this is written as a JSON number, unlike the string passwords in CliConfig.
   */
  private Integer password;

  @Override
  public ApConfig toDefaults() {
    ssid = "test";
    password = 123456;
    return this;
  }

  @Override
  public ApConfig dropIncorrect() {
    return this;
  }
}
