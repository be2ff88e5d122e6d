/*
 * Maps a row of the actions table to an id and a name; Role collects these and exposes their
 * names.
 */
package ru.solnovex.spo.crm.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@NoArgsConstructor
@Table("actions")
public class Action {

    @Id
    @Column("id")
    private Long id;

    @Column("name")
    private String name;
}
