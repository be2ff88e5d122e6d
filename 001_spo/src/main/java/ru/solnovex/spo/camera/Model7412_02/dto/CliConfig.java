/*
 * Holds parallel lists of network ssids and passwords plus a selectIndex as the cliConfig JSON
 * body; unset fields are omitted on output. dropIncorrect returns the object unchanged, so list
 * lengths and the index are not checked here.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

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
@JsonRootName("cliConfig")
@Accessors(chain = true)
@Setter
@Getter
public class CliConfig extends AbstractJson {

  private List<String> ssids;

  private List<String> passwords;

  private Integer selectIndex;

  @Override
  public CliConfig toDefaults() {
    // Mutable ArrayLists, unlike the List.of in ButtonConfig, so callers may add entries to these
    // defaults.
    ssids = new ArrayList<>();
    ssids.add("test");
    passwords = new ArrayList<>();
    passwords.add("test");
    // -1 lies outside the valid indices 0 to size-1 of the one-entry lists set above.
    selectIndex = -1;
    return this;
  }

  @Override
  public CliConfig dropIncorrect() {
    return this;
  }
}
