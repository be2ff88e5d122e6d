/*
 * Maps a row of the users table. A row holds the login and password, a code, the first name, last
 * name, patronymic and department, the role id, the assigned camera, and photo and resized-avatar
 * bytes. It also holds the disabled, deleted, deletable and stub flags with creation, disabling
 * and deletion timestamps.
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
@Table("users")
public class User {

    @Id
    @Column("id")
    private Long id;

    @Column("login")
    private String login;

    @Column("password")
    private String password;

    @Column("code")
    private String code;

    @Column("first_name")
    private String firstName;

    @Column("last_name")
    private String lastName;

    @Column("patronymic")
    private String patronymic;

    @Column("department")
    private String department;

    @Column("role_id")
    private Long roleId;

    @Column("camera_id")
    private Long cameraId;

    @Column("photo")
    private byte[] photo;

    @Column("resized_avatar")
    private byte[] resizedAvatar;

    @Column("disabled")
    private boolean disabled;

    @Column("deleted")
    private boolean deleted;

    /**
     * New objects are deletable unless this is set otherwise; values read from a row replace this
     * default.
     */
    @Column("deletable")
    private boolean deletable = true;

    @Column("stub")
    private boolean stub;

    /**
     * Each new object is stamped with the moment it was constructed, so code creating a fresh user
     * gets a creation time without setting one.
     */
    @Column("created_time")
    private Timestamp createdTime = new Timestamp(System.currentTimeMillis());

    @Column("disabled_time")
    private Timestamp disabledTime;

    @Column("deleted_time")
    private Timestamp deletedTime;
}
