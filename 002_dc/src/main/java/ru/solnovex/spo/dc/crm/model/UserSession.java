/*
 * Maps a user_sessions row tying a user id to an issued token string with its creation and expiry
 * times. Unlike the other entities here, created has no default and must be set.
 */
package ru.solnovex.spo.dc.crm.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Сессия пользователя
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("user_sessions")
public class UserSession {

    @Id
    @Column("id")
    private Long id;
    @Column("user_id")
    private Long userId;
    @Column("token")
    private String token;
    @Column("created")
    private Timestamp created;
    @Column("expires")
    private Timestamp expires;
}
