/*
 * Spring service for the tree of groups, where each group points to its parent through parentId.
 * It reads and writes groups through GroupsRepository. It also coordinates with the user, device
 * and access-link services. Creating and updating a group both go through updateGroup. That method
 * copies the DTO fields onto the group, removes every user's access to the group, its descendant
 * groups and their devices, and then saves. Deleting walks the same tree depth first and also
 * removes the group's devices.
 */
package ru.solnovex.spo.dc.crm.service;

import java.util.List;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.Group;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.repository.GroupsRepository;
import ru.solnovex.spo.dc.exceptions.GroupNotFoundException;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortGroupDto;

@Service
public class GroupsControlService {
	
	private final GroupsRepository groupsRepository;
	private final UsersControlService usersControlService;
	private final DevicesControlService devicesControlService;
	private final UsersGroupsControlService usersGroupsControlService;
	private final UsersDevicesControlService usersDevicesControlService;
	
	public Group findById(Long id) {
		// Throws GroupNotFoundException with the id when no row exists, so callers never receive
		// null.
		return groupsRepository.findById(id).orElseThrow(() -> new GroupNotFoundException(id));
	}

	/**
	 * Admins get every group. Other users get only the groups the repository links to their id.
	 * The user lookup runs first, so an unknown userId fails there.
	 */
	public List<Group> findGroups(Long userId) {
		User user = usersControlService.findById(userId);
		if(usersControlService.isAdmin(user)) {
			return groupsRepository.findAll();
		} else {
			return groupsRepository.findGroupsByUserId(userId);
		}
	}
	
	public List<Group> findAll() {
		return groupsRepository.findAll();
	}

	public Long findIdByName(String name) {
		return groupsRepository.findIdByName(name);
	}

	public List<Long> findChilds(Long id) {
		return groupsRepository.findByChilds(id);
	}

	public Group createGroup(ShortGroupDto request) {
		return updateGroup(request, new Group());
	}

	public Group save(Group group) {
		return groupsRepository.save(group);
	}
	
	/**
	 * Deletes the group row and then looks up children by parent id, deleting each subtree
	 * recursively. After that, each device found in the group is relocated to rootId -1 and then
	 * deleted.
	 */
	public void deleteGroupWithChildren(Long id) {
		long rootId = -1L;
		delete(id);		
		for(Group group : findByParent(id)) {
			deleteGroupWithChildren(group.getId());
		}
		for(Device device : devicesControlService.findDevicesByGroupId(id)) {
			devicesControlService.relocateDevice(device.getId(), rootId);
			devicesControlService.deleteDevice(device.getId());
		}
	}

	public Group refreshParams(Long id, ShortGroupDto groupDto) {
		return updateGroup(groupDto, findById(id));
	}
	
	public List<Group> findByParent(Long id) {
		return groupsRepository.findByParentId(id);
	}

	private void delete(Long id) {
		groupsRepository.deleteById(id);
	}

	/**
	 * Only groupOrder, name and parentId are copied from the request. The access revocation runs
	 * with the group's id as it stands before saving.
	 */
	private Group updateGroup(ShortGroupDto request, Group group) {
		group
				.setGroupOrder(request.getGroupOrder())
				.setName(request.getName())
				.setParentId(request.getParentId());
		disableAccessToGroupWithChildForAllUsers(group.getId());
		return save(group);
 	}
	
    /**
     * Removes the group from every user's access, repeats this for each child group recursively,
     * and removes every user's access to each device in this group.
     */
    private void disableAccessToGroupWithChildForAllUsers(Long id) {
		usersGroupsControlService.deleteGroupForAllUsers(id);
		for(Group group : findByParent(id)) {
			disableAccessToGroupWithChildForAllUsers(group.getId());
		} 
		for(Device device : devicesControlService.findDevicesByGroupId(id)) {
			usersDevicesControlService.deleteDeviceForAllUsers(device.getId());
		}
	}

	public GroupsControlService(final GroupsRepository groupsRepository, final UsersControlService usersControlService,
			final DevicesControlService devicesControlService, final UsersGroupsControlService usersGroupsControlService,
			final UsersDevicesControlService usersDevicesControlService) {
		this.groupsRepository = groupsRepository;
		this.usersControlService = usersControlService;
		this.devicesControlService = devicesControlService;
		this.usersGroupsControlService = usersGroupsControlService;
		this.usersDevicesControlService = usersDevicesControlService;
	}
	
}
