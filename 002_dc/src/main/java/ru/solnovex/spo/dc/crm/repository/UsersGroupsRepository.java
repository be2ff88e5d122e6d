/*
 * Maintains the users_groups link table between users and groups. It removes one link, a batch of
 * a user's links, or every link to a group, and lists the group ids a user belongs to; the groups
 * and users tables stay untouched.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Modifying;
import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.dc.crm.model.UserGroup;

public interface UsersGroupsRepository extends CrudRepository<UserGroup, Long> {

    @Modifying
    @Query("delete from users_groups where user_id = :userId and group_id = :groupId")
    void deleteByUserIdAndGroupId(@Param("userId") Long userId, @Param("groupId") Long groupId);

    /**
     * The Iterable is expanded into one bind parameter per id, so one statement removes several
     * links.
     */
    @Modifying
    @Query("DELETE FROM users_groups WHERE user_id = :userId AND group_id IN (:groupIds)")
    void deleteGroupsByUserIdAndGroupIds(@Param("userId") Long userId, @Param("groupIds") Iterable<Long> groupIds);

    /**
     * Clears the group from every user, which drops all of the group's memberships at once.
     */
    @Modifying
    @Query("delete from users_groups where group_id = :groupId")
    void deleteByGroupId(@Param("groupId") Long groupId);

    @Query("select group_id from users_groups where user_id = :userId")
    List<Long> findGroupIdsByUserId(@Param("userId") Long userId);
}
