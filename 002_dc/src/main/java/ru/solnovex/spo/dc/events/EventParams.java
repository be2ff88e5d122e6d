/*
 * Holds an event's comment texts and creation time; it is built with a builder, and its setters
 * return the object for chaining.
 */
package ru.solnovex.spo.dc.events;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Builder
@Accessors(chain = true)
public class EventParams {
    private String comment;
    private String secondComment;
    private Timestamp created;
}
