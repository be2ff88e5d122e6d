/*
 * Holds microphone and speaker volume plus a nested Notify, read and written as JSON under the
 * root name volumeConfig, with null fields left out and unknown keys ignored. toDefaults fills
 * every field, and dropIncorrect returns the object unchanged.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("volumeConfig")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class VolumeConfig extends AbstractJson {
    private Integer micVolume;
    private Integer speakVolume;
    private Notify notify;

    @Override
    public VolumeConfig toDefaults() {
        micVolume = 8;
        speakVolume = 9;
        // Notify supplies its own defaults, so after this call the nested object is set rather
        // than null.
        notify = new Notify().toDefaults();
        return this;
    }

    @Override
    public VolumeConfig dropIncorrect() {
        return this;
    }
}
