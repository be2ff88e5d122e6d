/*
 * Builds device and group trees for the web API and saves user access changes. When the parsed
 * path names a connected controller, the tree request is relayed to it. When parsePath throws
 * EmptyDataException, a tree is built locally under a synthetic root group with id -1 from the
 * user's devices and groups. The access editor reads the full tree with an access flag on each
 * node. setUserAccess walks an edited copy of that tree, compares the flags with the stored links,
 * and saves additions and removals in one transaction.
 */
package ru.solnovex.spo.dc.toolbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.Group;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.model.UserDevice;
import ru.solnovex.spo.dc.crm.model.UserGroup;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.GroupsControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.crm.service.UsersDevicesControlService;
import ru.solnovex.spo.dc.crm.service.UsersGroupsControlService;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.enums.DeviceType;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.web.api.v1.dto.ChildDeviceDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ChildDevicesDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortDeviceDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortTreeDto;
import ru.solnovex.spo.dc.web.api.v1.dto.TreeDto;
import ru.solnovex.spo.dc.web.api.v1.dto.UserAccessDeviceDto;
import ru.solnovex.spo.dc.web.api.v1.dto.UserAccessTreeDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.PathRequestDto;

/**
 * All collaborators are final fields injected through the Lombok all-args constructor, so
 * instances hold no mutable state of their own.
 */
@Component
@AllArgsConstructor
public class DeviceHelper {
    private final DeviceUrlMaker deviceUrlMaker;
    private final RequestSenderHelper requestSenderHelper;
    private final UsersControlService usersControlService;
    private final GroupsControlService groupsControlService;
    private final DevicesControlService devicesControlService;
    private final UsersGroupsControlService usersGroupsControlService;
    private final UsersDevicesControlService usersDevicesControlService;

    /**
     * Builds the locally assembled tree for the technical user rather than a named one.
     */
    public TreeDto getConnectedDevices(String path) {
        return getConnectedDevices(null, path);
    }

    public TreeDto getConnectedDevices(String userName, String path) {
        try {
            // parsePath splits the path into the target device and the remainder. It signals a
            // missing device by throwing EmptyDataException, which the catch block below turns
            // into the local root tree.
            Pair<Device, String> pair = deviceUrlMaker.parsePath(path);
            Device device = pair.getLeft();
            // Only a device that is both of type dc and CONNECTED receives the relayed request.
            // The rest of the path is passed to it as a PathRequestDto.
            if (isDC(device)) {
                return sendRequestGetTree(device, pair.getRight());
            }
            throw new DeviceConnectionException(device.getId());
        } catch (EmptyDataException ex) {
            User user;
            // A null user name selects the technical user; otherwise the user must be found as an
            // active user by login.
            if (userName == null) {
                user = usersControlService.getTechUser();
            } else {
                user = usersControlService.findActiveUserByLogin(userName);
            }
            return getRootInfo(user);
        }
    }

    /**
     * Loads every device and group, not only the user's, so the editor can show and toggle nodes
     * the user does not yet have. The user's current links arrive as plain id lists for the flag
     * checks.
     */
    public UserAccessTreeDto getDevicesTreeWithAccess(Long id) {
        List<Device> devices = devicesControlService.findAll();
        List<Group> groups = groupsControlService.findAll();
        List<Long> userDevices = usersDevicesControlService.findDeviceIdsByUserId(id);
        List<Long> userGroups = usersGroupsControlService.findGroupIdsByUserId(id);
        // Children are matched with Objects.equals on parent and group ids. So only groups whose
        // parentId is -1 and devices whose groupId is -1 appear directly under this synthetic
        // root.
        Group root = new Group().setName("root").setId(-1L);
        return getAccessInfo(devices, groups, root, userDevices, userGroups);
    }

    /**
     * Unlike getConnectedDevices, this returns a flat list of the user's devices with remote
     * schema children, without the group hierarchy.
     */
    public ShortTreeDto getRootDiagram(String userName) {
        User user = usersControlService.findActiveUserByLogin(userName);
        List<Device> devices = devicesControlService.findDevicesByUserId(user.getId());
        return new ShortTreeDto()
                .setName("root")
                .setDevices(getDevicesDiagram(devices));
    }

    /**
     * A connected controller gets its children from its own devices/schema endpoint. That list is
     * null when the response body is null.
     */
    public List<ChildDeviceDto> getDevicesDiagram(List<Device> deviceList) {
        ArrayList<ChildDeviceDto> devices = new ArrayList<>();
        for (Device device : deviceList) {
            if (isDC(device)) {
                devices.add(new ChildDeviceDto().setInfo(new ShortDeviceDto(device)).setChildren(sendRequestGetSchema(device)));
            } else {
                devices.add(new ChildDeviceDto().setInfo(new ShortDeviceDto(device)).setChildren(makeDeviceChildren(device)));
            }
        }
        return devices;
    }

    /**
     * In the shown caller, the device has already failed isDC, so this returns an empty, non-null
     * list.
     */
    private List<ChildDeviceDto> makeDeviceChildren(Device device) {
        ArrayList<ChildDeviceDto> children = new ArrayList<>();
        if (isDC(device)) {
            children.addAll(sendRequestGetSchema(device));
        }
        return children;
    }

    private boolean isDC(Device device) {
        if (device.getType() == DeviceType.dc && device.getStatus() == DeviceStatus.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * groupsCache supplies the full hierarchy used to find paths. userGroups and userDevices
     * decide which branches survive.
     */
    private TreeDto getRootInfo(User user) {
        List<Device> userDevices = devicesControlService.findDevicesByUserId(user.getId());
        List<Group> userGroups = groupsControlService.findGroups(user.getId());
        List<Group> groupsCache = groupsControlService.findAll();
        Group root = new Group().setName("root").setId(-1L);
        return getInfo(userDevices, groupsCache, userGroups, root);
    }

    /**
     * The node's access flag is true when the user has a direct link to this group id. Flags on
     * child groups and devices are computed separately and are not inherited.
     */
    private UserAccessTreeDto getAccessInfo(List<Device> devices, List<Group> groups, Group group, List<Long> userDevices, List<Long> userGroups) {
        return new UserAccessTreeDto()
                .setGroupId(group.getId())
                .setParentId(group.getParentId())
                .setName(group.getName())
                .setDevices(getDevicesAccess(devices, group.getId(), userDevices))
                .setGroups(makeAccessTree(devices, groups, group.getId(), userDevices, userGroups))
                .setAccess(userGroups.contains(group.getId()));
    }

    /**
     * Both the group list and the user-group filter receive the full list. Because of that, every
     * child of rootFolderId passes classifyGroups, and the access tree shows every group.
     */
    private List<UserAccessTreeDto> makeAccessTree(List<Device> devices, List<Group> groups, Long rootFolderId, List<Long> userDevices, List<Long> userGroups) {
        ArrayList<Group> groupsParent = new ArrayList<>();
        classifyGroups(groups, groups, devices, groupsParent, rootFolderId);
        ArrayList<UserAccessTreeDto> childFolders = new ArrayList<>();
        groupsParent.forEach(group -> childFolders.add(getAccessInfo(devices, groups, group, userDevices, userGroups)));
        return childFolders;
    }


    /**
     * Recursion ends at groups that have no qualifying child groups. Devices are attached only to
     * the group whose id equals their groupId.
     */
    private TreeDto getInfo(List<Device> userDevices, List<Group> groupsCache, List<Group> userGroups, Group group) {
        return new TreeDto()
                .setGroupId(group.getId())
                .setGroupOrder(group.getGroupOrder())
                .setParentId(group.getParentId())
                .setName(group.getName())
                .setDevices(getDevices(userDevices, group.getId()))
                .setGroups(makeTree(userDevices, groupsCache, userGroups, group.getId()));
    }

    private List<TreeDto> makeTree(List<Device> userDevices, List<Group> groupsCache, List<Group> userGroups, Long rootFolderId) {
        ArrayList<Group> groupsParent = new ArrayList<>();
        classifyGroups(groupsCache, userGroups, userDevices, groupsParent, rootFolderId);
        ArrayList<TreeDto> childFolders = new ArrayList<>();
        groupsParent.forEach(group -> childFolders.add(getInfo(userDevices, groupsCache, userGroups, group)));
        return childFolders;
    }

    /**
     * A child of currentFolderId is kept if it is one of the user's groups, or directly holds a
     * user device, or has such a descendant. Example: group 1 (parent -1) has child 2 (parent 1),
     * and the user's only device has groupId 2. From the root, group 1 fails the first two tests,
     * but containsChildren finds group 2 in the device parent set {2}, so group 1 is kept.
     */
    private void classifyGroups(List<Group> groupCache, List<Group> userGroups, List<Device> userDevices, List<Group> groups, Long currentFolderId) {
        groupCache.stream()
                .forEach(group -> {
                    if (Objects.equals(group.getParentId(), currentFolderId)) {
                        // userGroups.contains relies on Group.equals, because the group objects
                        // come from separate service calls.
                        if (userGroups.contains(group)
                                || getDevicesParentsIds(userDevices).contains(group.getId())
                                || containsChildren(groupCache, userGroups, userDevices, group.getId())
                        ) {
                            groups.add(group);
                        }
                    }
                });
    }

    /**
     * This set is rebuilt on every call, once per group visited.
     */
    private Set<Long> getDevicesParentsIds(List<Device> userDevices) {
        return userDevices.stream().map(Device::getGroupId).collect(Collectors.toSet());
    }

    /**
     * A depth-first search over all descendants that stops at the first match. It assumes parentId
     * links form no cycle; otherwise the recursion never ends.
     */
    private boolean containsChildren(List<Group> groupCache, List<Group> userGroups, List<Device> userDevices, Long groupId) {
        for (Group child : findChilds(groupCache, groupId)) {
            if (userGroups.contains(child)) {
                return true;
            }
            if (getDevicesParentsIds(userDevices).contains(child.getId())) {
                return true;
            }
            if (containsChildren(groupCache, userGroups, userDevices, child.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a linear scan of the full cache on every call, with no parent index.
     */
    private List<Group> findChilds(List<Group> groupCache, Long groupId) {
        return groupCache.stream()
                .filter(group -> Objects.equals(group.getParentId(), groupId))
                .collect(Collectors.toList());
    }


    private List<ShortDeviceDto> getDevices(List<Device> userDevices, Long rootFolderId) {
        return userDevices.stream()
                .filter(device -> Objects.equals(device.getGroupId(), rootFolderId))
                .map(device -> new ShortDeviceDto(device))
                .collect(Collectors.toList());
    }

    /**
     * Every device in the group is listed. Access is true only when the user holds a direct link
     * to that device id.
     */
    private List<UserAccessDeviceDto> getDevicesAccess(List<Device> devices, Long rootFolderId, List<Long> userDevices) {
        return devices.stream()
                .filter(device -> Objects.equals(device.getGroupId(), rootFolderId))
                .map(device -> new UserAccessDeviceDto(device).setAccess(userDevices.contains(device.getId())))
                .collect(Collectors.toList());
    }

    private TreeDto sendRequestGetTree(Device device, String path) {
        // This passes on the remote response body as it is. It is null if the controller returned
        // no body.
        return requestSenderHelper.sendRequestGetDevices(deviceUrlMaker.makeDeviceUrl(device, "devices/tree"), new PathRequestDto().setPath(path)).getBody();
    }

    private List<ChildDeviceDto> sendRequestGetSchema(Device device) {
        ChildDevicesDto children = requestSenderHelper.sendRequestGetDevicesDiagram(deviceUrlMaker.makeDeviceUrl(device, "devices/schema")).getBody();
        if (children != null) {
            return children.getChildren();
        }
        return null;
    }

    /**
     * The device links, group links and audit event are written in one transaction. A failure
     * after the saves rolls back both link changes.
     */
    @Transactional
    public void setUserAccess(Long id, UserAccessTreeDto userAccessTreeDto, String currentUserLogin) {
        List<Long> deviceAccess = new ArrayList<>();
        List<Long> groupAccess = new ArrayList<>();
        List<Long> deviceNotAccess = new ArrayList<>();
        List<Long> groupNotAccess = new ArrayList<>();
        // These fill the four id lists from the submitted tree before any database changes are
        // made.
        checkGroupAccess(userAccessTreeDto, deviceAccess, deviceNotAccess, groupAccess, groupNotAccess);
        changeDeviceAccess(id, deviceAccess, deviceNotAccess);
        changeGroupAccess(id, groupAccess, groupNotAccess);
        User user = usersControlService.findById(id);
        // The audit event records the acting user, found by login, and the user whose access
        // changed.
        usersControlService.createEventOnAccessTreeUpdate(usersControlService.findActiveUserByLogin(currentUserLogin), user);
    }

    /**
     * Only the difference from the stored links is applied. Example: stored {1,2}, grant {2,3},
     * revoke {1,4}. 3 is saved and 1 is deleted. 2 and 4 are unchanged because 2 already exists
     * and 4 was never linked. Ids in neither list are left as they are.
     */
    public void changeGroupAccess(Long id, List<Long> groupAccess, List<Long> groupNotAccess) {
        List<Long> oldGroupAccess = usersGroupsControlService.findGroupIdsByUserId(id);
        ArrayList<UserGroup> groupAccessToSave = new ArrayList<>();
        for (Long access : groupAccess) {
            if (!oldGroupAccess.contains(access)) {
                groupAccessToSave.add(new UserGroup().setUserId(id).setGroupId(access));
            }
        }
        // Empty batches are skipped, so no service call is made when nothing changed.
        if (!groupAccessToSave.isEmpty()) {
            usersGroupsControlService.saveAll(groupAccessToSave);
        }
        ArrayList<Long> groupAccessToDelete = new ArrayList<>();
        for (Long access : groupNotAccess) {
            if (oldGroupAccess.contains(access)) {
                groupAccessToDelete.add(access);
            }
        }
        if (!groupAccessToDelete.isEmpty()) {
            usersGroupsControlService.deleteGroups(id, groupAccessToDelete);
        }
    }

    /**
     * This uses the same diff rules as changeGroupAccess, applied to device links.
     */
    public void changeDeviceAccess(Long id, List<Long> deviceAccess, List<Long> deviceNotAccess) {
        List<Long> oldDeviceAccess = usersDevicesControlService.findDeviceIdsByUserId(id);
        ArrayList<UserDevice> deviceAccessToSave = new ArrayList<>();
        for (Long access : deviceAccess) {
            if (!oldDeviceAccess.contains(access)) {
                deviceAccessToSave.add(new UserDevice().setUserId(id).setDeviceId(access));
            }
        }
        if (!deviceAccessToSave.isEmpty()) {
            usersDevicesControlService.saveAll(deviceAccessToSave);
        }
        ArrayList<Long> deviceAccessToDelete = new ArrayList<>();
        for (Long access : deviceNotAccess) {
            if (oldDeviceAccess.contains(access)) {
                deviceAccessToDelete.add(access);
            }
        }
        if (!deviceAccessToDelete.isEmpty()) {
            usersDevicesControlService.deleteDevices(id, deviceAccessToDelete);
        }
    }

    /**
     * Only the flags of child groups are collected, so the access flag of the top node passed in
     * is ignored. Devices are collected at every level, including the top node.
     */
    private void checkGroupAccess(UserAccessTreeDto userAccessTreeDto, List<Long> deviceAccess, List<Long> deviceNotAccess, List<Long> groupAccess, List<Long> groupNotAccess) {
        for (UserAccessTreeDto treeDto : userAccessTreeDto.getGroups()) {
            if (treeDto.getAccess()) {
                groupAccess.add(treeDto.getGroupId());
            } else {
                groupNotAccess.add(treeDto.getGroupId());
            }
            checkGroupAccess(treeDto, deviceAccess, deviceNotAccess, groupAccess, groupNotAccess);
        }
        checkDeviceAccess(userAccessTreeDto, deviceAccess, deviceNotAccess);
    }

    /**
     * Each device goes into exactly one of the two lists, depending on its access flag.
     */
    private void checkDeviceAccess(UserAccessTreeDto userAccessTreeDto, List<Long> deviceAccess, List<Long> deviceNotAccess) {
        for (UserAccessDeviceDto deviceDto : userAccessTreeDto.getDevices()) {
            if (deviceDto.getAccess()) {
                deviceAccess.add(deviceDto.getDeviceId());
            } else {
                deviceNotAccess.add(deviceDto.getDeviceId());
            }
        }
    }
}
