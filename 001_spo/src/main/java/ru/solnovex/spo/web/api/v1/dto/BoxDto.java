/*
 * Describes one terminal box for the API, built from a CRM Box plus a closed state supplied by the
 * caller; with chaining off, the Lombok setters return void.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.toolbox.Utils;

@Schema(description = "Дескриптор ящика")
@Data
@NoArgsConstructor
@Accessors(chain = false)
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

    @Schema(description = "Матрица расположения слотов")
    private List<Integer> matrix;

    @Schema(description = "Список идентификаторов слотов")
    private List<Long> slots;

    /**
     * Copies the number, type, name and column count straight from the box; the closed flag comes
     * from the caller, not from the box.
     */
    public BoxDto(Box box, Boolean isClosed){
        this.number = box.getBoxNumber();
        this.typeId = box.getBoxTypeId();
        this.name = box.getName();
        this.columns = box.getColumns();
        // Keeps only the slot numbers and sorts them ascending, so slots numbered 3, 1, 2 come out
        // as [1, 2, 3] whatever order the box returns.
        this.slots = box.getSlots().stream().map(Slot::getSlotNumber).sorted().collect(Collectors.toList());
        this.closed = isClosed;
        this.matrix = Utils.createMatrix(box.getMatrix());

    }

}
