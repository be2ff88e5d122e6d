/*
 * Describes a box template, with its slot count, column count and slot layout matrix, built from a
 * BoxType entity.
 */
package ru.solnovex.spo.web.api.v1.dto.responses;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.crm.model.BoxType;
import ru.solnovex.spo.toolbox.Utils;

/**
 * Keeps a no-argument constructor next to the copying one.
 */
@Data
@NoArgsConstructor
@Schema(description = "Дескриптор типа ящика")
public class BoxTypeDto {
    @Schema(description = "Идентификатор типа", example = "1")
    private Long id;
    @Schema(description = "Наименование шаблона", example = "1 камера")
    private String name;
    @Schema(description = "Количество слотов в ящике", example = "1")
    private Integer orderNum;
    @Schema(description = "Количество колонок слотов", example = "1")
    private Integer columns;
    @Schema(description = "Матрица расположения слотов")
    private List<Integer> matrix;

    /**
     * Copies scalar fields as they are and builds the layout list with Utils.createMatrix from the
     * entity's stored matrix; a null boxType throws NullPointerException.
     */
    public BoxTypeDto(BoxType boxType) {
        this.id = boxType.getId();
        this.name = boxType.getName();
        this.orderNum = boxType.getOrderNum();
        this.columns = boxType.getColumns();
        this.matrix = Utils.createMatrix(boxType.getMatrix());
    }
}
