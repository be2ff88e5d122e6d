/*
 * Maps the boxes table but persists only the id, box number and box type id. The @Transient fields
 * (lock number, name, matrix, columns and slots) live only in memory and are not mapped to
 * columns.
 */
package ru.solnovex.spo.crm.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("boxes")
public class Box {

    @Id
    @Column("id")
    private Long id;

    @Column("box_number")
    private Long boxNumber;

    @Column("box_type_id")
    private Long boxTypeId;

    @Transient
    private int lockNum;

    @Transient
    private String name;

    @Transient
    private String matrix;

    @Transient
    private Integer columns;

    /**
     * Starts as an empty list, so addSlot works on a freshly constructed box without a null check.
     */
    @Transient
    private List<Slot> slots = new ArrayList<>();

    public Box(Long boxNumber) {
        this.boxNumber = boxNumber;
    }

    public void addSlot(Slot slot) {
        slots.add(slot);
    }
}
