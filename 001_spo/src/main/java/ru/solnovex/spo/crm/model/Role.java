/*
 * Maps a row of the roles table together with its Action rows, which Spring Data links through the
 * role_id column; getActionNames flattens them into names.
 */
package ru.solnovex.spo.crm.model;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.MappedCollection;
import org.springframework.data.relational.core.mapping.Table;

@Data
@NoArgsConstructor
@Table("roles")
public class Role {

    @Id
    @Column("id")
    private Long id;

    @Column("name")
    private String name;

    @MappedCollection(idColumn = "role_id")
    private Set<Action> actions = new HashSet<>();

    /**
     * Duplicate names collapse in the set, and a role with no actions yields an empty set.
     */
    public Set<String> getActionNames() {
        return actions.stream().map(Action::getName).collect(Collectors.toSet());
    }
}
