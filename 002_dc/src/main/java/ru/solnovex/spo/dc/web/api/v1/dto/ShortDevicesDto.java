/*
 * Wraps a list of device summaries in the devices field, which is set through the one-argument
 * constructor Lombok generates.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Schema(description = "Список устройств")
public class ShortDevicesDto {
    private List<ShortDeviceDto> devices;
}
