/*
 * Maps a users_devices row that links one user id to one device id; each user and device pair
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
 * Доступ пользователя к устройству
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("users_devices")
public class UserDevice {

    @Id
    @Column("id")
    private Long id;
    @Column("user_id")
    private Long userId;
    @Column("device_id")
    private Long deviceId;
}
