/*
 * Maps a row of the user_sessions table: a user id and name, a value string, a permissions string,
 * start and expiry timestamps, and a deleted flag. Every column uses a wrapper or reference type,
 * so any of them may be null.
 */
package ru.solnovex.spo.crm.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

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

    @Column("user_name")
    private String userName;

    @Column("value")
    private String value;

    @Column("permissions")
    private String permissions;

    @Column("ts")
    private Timestamp ts;

    @Column("expires_time")
    private Timestamp expiresTime;

    @Column("deleted")
    private Boolean deleted;
}
