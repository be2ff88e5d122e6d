/*
 * Describes recording settings as a JSON object with nullable fields. Null fields are left out of
 * output, and unknown input properties are skipped. toDefaults fills every field, and
 * dropIncorrect returns the object unchanged.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("recordConfig")
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class RecordConfig extends AbstractJson {
    private Integer sourceVideo;

    private Integer preRecord;
    private Integer postRecord;
    private Boolean loopRecord;
    private Integer videoSplit;

    private Boolean motionDetect;

    /**
     * Declared to return AbstractJson rather than RecordConfig, so calling a RecordConfig setter
     * on its result needs a cast. The toDefaults overrides in Notify and PowerConfig return their
     * own type instead.
     */
    @Override
    public AbstractJson toDefaults() {
        this.sourceVideo = (0);
        this.preRecord = 0;
        this.postRecord = 1;
        this.loopRecord = true;
        this.videoSplit = 30;
        this.motionDetect = false;

        return this;
    }


    @Override
    public AbstractJson dropIncorrect() {
        return this;
    }
}
