/*
 * Manages user-to-group membership rows by passing lookups, saves and deletes to
 * UsersGroupsRepository. addGroup builds one UserGroup per group id and saves each in turn.
 */
package ru.solnovex.spo.dc.crm.service;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import ru.solnovex.spo.dc.crm.model.UserGroup;
import ru.solnovex.spo.dc.crm.repository.UsersGroupsRepository;

@Slf4j
@Service
@AllArgsConstructor
public class UsersGroupsControlService {

    private final UsersGroupsRepository usersGroupsRepository;

    public List<Long> findGroupIdsByUserId(Long userId) {
        return usersGroupsRepository.findGroupIdsByUserId(userId);
    }

    /**
     * Removes this group's membership from every user, not from just one.
     */
    public void deleteGroupForAllUsers(Long groupId) {
        usersGroupsRepository.deleteByGroupId(groupId);
    }

    /**
     * Every save in the loop shares one transaction, so if one fails, rows saved earlier in the
     * same call roll back. An empty list saves nothing.
     */
    @Transactional
    public void addGroup(Long userId, List<Long> groupIds) {
        groupIds.stream().forEach(groupId -> save(getNewUserGroup(groupId, userId)));
    }

    public void save(UserGroup userGroup) {
        usersGroupsRepository.save(userGroup);
    }

    public void saveAll(Iterable<UserGroup> userGroups) {
        usersGroupsRepository.saveAll(userGroups);
    }

    public void deleteGroup(Long userId, Long groupId) {
        usersGroupsRepository.deleteByUserIdAndGroupId(userId, groupId);
    }

    public void deleteGroups(Long userId, Iterable<Long> groupIds) {
        usersGroupsRepository.deleteGroupsByUserIdAndGroupIds(userId, groupIds);
    }

    /**
     * The new row has only its group and user ids set.
     */
    private UserGroup getNewUserGroup(Long groupId, Long userId) {
        return new UserGroup().setGroupId(groupId).setUserId(userId);
    }

}
