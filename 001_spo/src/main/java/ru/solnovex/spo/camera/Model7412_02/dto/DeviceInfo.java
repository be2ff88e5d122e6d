/*
 * Describes a device as a JSON body: name, factorySN, vidpid, appVer and typeCpu. Its root name is
 * devInfo, not the class name, so Cfg wraps it under that key. Null fields are not written, and
 * unknown incoming fields are ignored.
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
@JsonRootName("devInfo")
@Accessors(chain = true)
@Setter
@Getter
public class DeviceInfo extends AbstractJson {

  private String name;

  private String factorySN;

  private Integer vidpid;

  private String appVer;

  private String typeCpu;

  @Override
  public DeviceInfo toDefaults() {
    // Replaces all five fields, including values deserialized earlier; vidpid is the only numeric
    // one and is written as a JSON integer.
    name = "xxxxxx";
    factorySN = "xxxxxxxxxxxx";
    vidpid = 12321;
    appVer = "1234";
    typeCpu = "GeekVision";
    return this;
  }

  @Override
  public DeviceInfo dropIncorrect() {
    return this;
  }
}
