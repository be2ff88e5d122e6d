/*
 * Holds optional event attributes in a Lombok data object, filled through the generated builder or
 * by chained setters; every field is a reference type, so null means unset.
 */
package ru.solnovex.spo.events;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.Data;
import lombok.experimental.Accessors;
import ru.solnovex.spo.enums.EnvShotState;

@Data
@Builder
@Accessors(chain = true)
public class EventParams {
    private String comment;
    private Long id;
    private Boolean envShot;
    private Long slotId;
    private Timestamp ts;
    private Long cameraId;
    private Integer code;
    private Long fileId;
    private Long operatorId;
    private Long userId;
    private String secondComment;
    private EnvShotState envShotState;
}
