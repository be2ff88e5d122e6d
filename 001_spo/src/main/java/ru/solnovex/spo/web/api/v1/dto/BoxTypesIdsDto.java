/*
 * Holds a list of box type identifiers under a boxTypes key.
 */
package ru.solnovex.spo.web.api.v1.dto;

import java.util.List;

import lombok.Data;

@Data
public class BoxTypesIdsDto {

    private List<Long> boxTypes;
}
