/*
 * Spring Data JDBC repository for device rows. It offers derived lookups by MAC, name and group,
 * finds the devices linked to a user through the users_devices table, and has two update
 * statements that change a device's status in place.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Modifying;
import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.enums.DeviceStatus;

@Component
public interface DevicesRepository extends CrudRepository<Device, Long> {

    @Override
    List<Device> findAll();

    @Query("select * from devices where id in (select device_id from users_devices where user_id = :userId)")
    List<Device> findDevicesByUserId(@Param("userId") Long userId);

    /**
     * Derived single-row lookup: no match gives null, while several rows with the same MAC make
     * Spring Data throw rather than pick one.
     */
    Device findDeviceByMac(String mac);

    Device findDeviceByName(String name);

    /**
     * Soft delete that keeps the row and writes the new status in the same statement; findAll and
     * the derived finders here do not filter on deleted.
     */
    @Modifying
    @Query("update devices set deleted = true, status = :status  where id = :id")
    void setDeleted(@Param("id") Long id, @Param("status") DeviceStatus status);

    @Modifying
    @Query("update devices set status = :status where id = :id")
    void setStatus(@Param("id") Long id, @Param("status") DeviceStatus status);

    List<Device> findByGroupId(Long groupId);

}
