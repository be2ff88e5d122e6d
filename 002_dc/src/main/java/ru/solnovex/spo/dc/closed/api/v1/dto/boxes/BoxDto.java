/*
 * Describes one box for API exchange: its number, its closed flag, its template type and name, and
 * its slot layout as a column count, an integer matrix and slot identifiers. Lombok @Data supplies
 * accessors, equality and a no-argument constructor.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.boxes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(description = "Дескриптор ящика")
public class BoxDto {

    @Schema(description = "Порядковый номер", example = "1")
    private Long number;

    @Schema(description = "Состояние ящика", example = "false")
    private Boolean closed;

    @Schema(description = "Тип шаблона", example = "1")
    private Long typeId;

    @Schema(description = "Наименование  шаблона", example = "1 камера")
    private String name;

    @Schema(description = "Количество колонок слотов", example = "1")
    private Integer columns;

    /**
     * Flat list of integers; nothing here ties its size to columns or to slots.
     */
    @Schema(description = "Матрица расположения слотов")
    private List<Integer> matrix;

    @Schema(description = "Список идентификаторов слотов")
    private List<Long> slots;

}
