/*
 * Wraps a device's slot list in one object, each entry a SlotDto.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.slots;

import java.util.List;
import lombok.Data;

@Data
public class ClosedV1DeviceSlotsDto {
    private List<SlotDto> slots;
}
