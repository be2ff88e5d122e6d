/*
 * Maps the users table: login, password, name parts, department, role id, original and resized
 * avatars, and lifecycle flags with their times. makeFullUserName and getInfo build display text
 * from these fields.
 */
package ru.solnovex.spo.dc.crm.model;

import java.sql.Timestamp;
import java.util.StringJoiner;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Пользователь ДК
 */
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
    @Column("avatar")
    private byte[] avatar;
    @Column("resized_avatar")
    private byte[] resizedAvatar;
    /**
     * Defaults to construction time, so a freshly built User already has a creation stamp before
     * it is saved.
     */
    @Column("created")
    private Timestamp created = new Timestamp(System.currentTimeMillis());
    @Column("deleted")
    private boolean deleted = false;
    @Column("deleted_time")
    private Timestamp deletedTime;
    @Column("disabled")
    private boolean disabled = false;
    @Column("disabled_time")
    private Timestamp disabledTime;
    /**
     * New users default to deletable, and not deleted, disabled or stub; these flags are
     * primitives and cannot be null.
     */
    @Column("deletable")
    private boolean deletable = true;
    @Column("stub")
    private boolean stub = false;

    /**
     * Joins last name, first name and patronymic with single spaces, skipping null parts: last L,
     * first F and a null patronymic give L F, and all null gives an empty string. Empty but
     * non-null parts are still added.
     */
    public String makeFullUserName() {
        StringJoiner joiner = new StringJoiner(" ");
        if (lastName != null)
            joiner.add(lastName);
        if (firstName != null)
            joiner.add(firstName);
        if (patronymic != null)
            joiner.add(patronymic);
        return joiner.toString();
    }

    /**
     * Описание пользователя для удалённых устройств
     */
    public String getInfo() {
        // Appends the login in parentheses: L F with login u1 gives L F (u1); a null login prints
        // as (null) through string concatenation.
        return makeFullUserName() + " (" + login + ")";
    }
}
