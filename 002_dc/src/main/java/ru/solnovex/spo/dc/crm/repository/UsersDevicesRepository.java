/*
 * Maintains the users_devices link table between users and devices. It deletes a single link, a
 * batch of a user's links, or every link of a device, and lists the device ids linked to a user.
 * Only the link rows change; the users and devices tables are left alone.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Modifying;
import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.UserDevice;

@Component
public interface UsersDevicesRepository extends CrudRepository<UserDevice, Long> {

    @Modifying
    @Query("delete from users_devices where user_id = :userId and device_id = :deviceId")
    void deleteByUserIdAndDeviceId(@Param("userId") Long userId,@Param("deviceId") Long deviceId);

    /**
     * The Iterable is expanded into one bind parameter per id, so a single statement removes all
     * the given links for this user.
     */
    @Modifying
    @Query("DELETE FROM users_devices WHERE user_id = :userId AND device_id IN (:deviceIds)")
    void deleteDevicesByUserIdAndDeviceIds(@Param("userId") Long userId, @Param("deviceIds") Iterable<Long> deviceIds);

    @Query("select device_id from users_devices where user_id = :userId")
    List<Long> findDeviceIdsByUserId(@Param("userId") Long userId);

    /**
     * Removes the device from every user in one statement, unlike deleteByUserIdAndDeviceId, which
     * touches a single pair.
     */
    @Modifying
    @Query("delete from users_devices where device_id = :deviceId")
    void deleteByDeviceIdForAllUsers(@Param("deviceId") Long deviceId);

}
