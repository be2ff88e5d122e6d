/*
 * Wraps a list of event capture file records under envShot. Lombok generates accessors, equality
 * and both constructors.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Список файлов фиксации события")
public class ClosedEnvShotsDto {
    private List<ClosedEnvShotDto> envShot;
}
