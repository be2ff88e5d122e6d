/*
 * Holds a list of integer button modes as the buttonConfig JSON body; a null list is not written,
 * and unknown incoming fields are ignored.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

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
@JsonRootName("buttonConfig")
@Accessors(chain = true)
@Setter
@Getter
public class ButtonConfig extends AbstractJson {

  private List<Integer> modes;

  @Override
  public ButtonConfig toDefaults() {
    // List.of gives an immutable three-element list, so calling add or set on getModes() after
    // toDefaults throws UnsupportedOperationException; replace it through setModes instead.
    modes = List.of(0, 0, 9);
    return this;
  }

  @Override
  public ButtonConfig dropIncorrect() {
    return this;
  }
}
