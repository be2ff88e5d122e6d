/*
 * Maps a row of the devices table: name, MAC, type, timezone, network address and port, license
 * and status, soft-delete flag, group placement and last contact time. Setters chain.
 */
package ru.solnovex.spo.dc.crm.model;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.enums.DeviceType;

/**
 * Подключённое устройство (терминал или дочерний ДК)
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@Table("devices")
public class Device {

    @Id
    @Column("id")
    private Long id;
    @Column("name")
    private String name;
    @Column("mac")
    private String mac;
    @Column("type")
    private DeviceType type;
    @Column("timezone")
    private String timezone;
    @Column("ip_address")
    private String ipAdress;
    @Column("port")
    private Integer port;
    @Column("license_valid")
    private Boolean licenseValid;
    @Column("status")
    private DeviceStatus status;
    /**
     * Primitive, so it defaults to false and can never hold null.
     */
    @Column("deleted")
    private boolean deleted;
    /**
     * -1 - корень дерева устройств
     */
    @Column("group_id")
    private Long groupId = -1L;
    /**
     * Defaults to the moment the object is constructed, so a newly built Device already has a
     * non-null value; a loaded row replaces it with the stored time.
     */
    @Column("last_packet")
    private Timestamp lastPacket = new Timestamp(System.currentTimeMillis());
}
