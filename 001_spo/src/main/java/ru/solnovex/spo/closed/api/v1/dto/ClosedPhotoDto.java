/*
 * Wraps the raw bytes of one photo file; Lombok's equals compares the array contents.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Фотография")
public class ClosedPhotoDto {
    @Schema(description = "Содержимое файла фотографии")
    private byte[] photo;
}
