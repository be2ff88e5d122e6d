/*
 * Queries over groups and the users_groups link table. They cover lookup of an id by name, the
 * groups a user belongs to, and one-level parent and child navigation through parent_id.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.dc.crm.model.Group;

public interface GroupsRepository extends CrudRepository<Group, Long> {

    @Override
    List<Group> findAll();

    /**
     * limit 1 keeps a duplicated name from failing the single-value result; no match returns null.
     */
    @Query("select id from groups where name = :name limit 1")
    Long findIdByName(@Param("name") String name);

    @Query("select * from groups where id in (select group_id from users_groups where user_id = :userId)")
    List<Group> findGroupsByUserId(@Param("userId") Long userId);

    List<Group> findByParentId(Long parentId);

    /**
     * Returns only the ids of direct children, not deeper descendants.
     */
    @Query("select id from groups where parent_id = :id")
    List<Long> findByChilds(Long id);

}
