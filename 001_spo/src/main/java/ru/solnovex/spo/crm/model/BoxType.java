/*
 * Maps a row of the box_types table: a name, a matrix string, a column count and an order number,
 * all as nullable wrappers; Box has transient fields with the same matrix and columns names.
 */
package ru.solnovex.spo.crm.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@NoArgsConstructor
@Table("box_types")
public class BoxType {

    @Id
    @Column("id")
    private Long id;

    @Column("name")
    private String name;

    @Column("matrix")
    private String matrix;

    @Column("columns")
    private Integer columns;

    @Column("order_num")
    private Integer orderNum;
}
