/*
 * Wraps the raw bytes of one photo file in a single field, with both an empty and a one-argument
 * constructor.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Фото-файл")
public class ClosedPhotoDto {

    @Schema(description = "Содержимое файла")
    private byte[] photo;
}
