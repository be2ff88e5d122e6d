/*
 * Holds software versions; Lombok's no-argument constructor leaves updates null until set.
 */
package ru.solnovex.spo.web.api.v1.dto;

import lombok.Data;

import java.util.List;

@Data
public class ListOfUpdatesDto {
    List<SoftwareVersionDto> updates;
}
