/*
 * Maps a users_groups row that links one user id to one device group id; each user and group pair
 * needs its own row.
 */
package ru.solnovex.spo.dc.crm.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Доступ пользователя к группе устройств
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("users_groups")
public class UserGroup {

    @Id
    @Column("id")
    private Long id;
    @Column("user_id")
    private Long userId;
    @Column("group_id")
    private Long groupId;
}
