/*
 * Maps the groups table: a named node whose parentId links it into a tree, plus an integer order
 * value. Device.groupId refers to these ids, with -1 meaning the root.
 */
package ru.solnovex.spo.dc.crm.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Группа устройств
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("groups")
public class Group {

    @Id
    @Column("id")
    private Long id;
    @Column("name")
    private String name;
    @Column("parent_id")
    private Long parentId;
    @Column("group_order")
    private Integer groupOrder;
}
