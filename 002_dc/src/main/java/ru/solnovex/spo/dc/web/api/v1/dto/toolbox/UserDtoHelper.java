/*
 * Builds the v1 API response DTOs for users, their groups and their devices from domain objects
 * fetched through the injected control services. Users are read by filter or id and copied field
 * by field into short or full DTOs, with the role name resolved from the stored role id through
 * Roles. The access methods load every group or device and the ones linked to a user, then return
 * the whole catalogue with the user's entries flagged. Beyond the injected services no state is
 * held, so the methods can be called in any order.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.model.Group;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.GroupsControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.crm.service.UsersDevicesControlService;
import ru.solnovex.spo.dc.crm.service.UsersGroupsControlService;
import ru.solnovex.spo.dc.users.Roles;
import ru.solnovex.spo.dc.web.api.v1.dto.DeviceAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.DevicesAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.FullUserDto;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupsAccessDto;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortDeviceDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortDevicesDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortGroupDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortUserDto;
import ru.solnovex.spo.dc.web.api.v1.dto.UsersDto;

@Component
@AllArgsConstructor
public class UserDtoHelper {

    private static final Logger log = LoggerFactory.getLogger(UserDtoHelper.class);

    private final UsersControlService usersControlService;

    private final GroupsControlService groupsControlService;

    private final DevicesControlService devicesControlService;

    private final UsersGroupsControlService usersGroupsControlService;

    private final UsersDevicesControlService usersDevicesControlService;


    /**
     * Keeps the order of the users returned by findByFilter and turns each into a short DTO; an
     * empty result gives a UsersDto with an empty list.
     */
    public UsersDto makeUserList(String filter){
        return new UsersDto(usersControlService.findByFilter(filter).stream().map(user -> makeShortUserDto(user)).collect(Collectors.toList()));
    }

    /**
     * Unlike the short form, carries login, department, the deletable and disabled flags with the
     * disable time, and the full-size avatar rather than the resized one.
     */
    public FullUserDto makeUserDto(Long id){
        User user = usersControlService.findById(id);
        return new FullUserDto()
                .setId(user.getId())
                .setLogin(user.getLogin())
                .setFirstName(user.getFirstName())
                .setLastName(user.getLastName())
                .setPatronymic(user.getPatronymic())
                .setDepartment(user.getDepartment())
                .setDeletable(user.isDeletable())
                .setDisabled(user.isDisabled())
                .setDisabledTime(user.getDisabledTime())
                .setAvatar(user.getAvatar())
                .setRoleName(Roles.findRole(user.getRoleId()).getName());
    }

    /**
     * Wraps each device in a ShortDeviceDto, keeping the input order; makeGroupsDto below does the
     * same for groups.
     */
    public ShortDevicesDto makeDevicesDto(List<Device> devices){
        return new ShortDevicesDto(
                devices.stream().map(
                        device -> new ShortDeviceDto(device)
                ).collect(Collectors.toList())
        );
    }

    public GroupsDto makeGroupsDto(List<Group> groups){
        return new GroupsDto(
                groups.stream().map(
                        group -> new ShortGroupDto(group)
                ).collect(Collectors.toList())
        );
    }

    /**
     * Returns one entry per existing group, not only the user's groups: with three groups in total
     * and the user in one of them, the result has three entries and only that one is marked with
     * access.
     */
    public GroupsAccessDto getGroupsAccessDto(Long userId){
        List<Group> allGroups = groupsControlService.findAll();
        List<Group> userGroups = groupsControlService.findGroups(userId);
        GroupAccessDto groupAccessDto;
        List<GroupAccessDto> groups = new ArrayList<>();
        for(Group group : allGroups){
            groupAccessDto = new GroupAccessDto()
                    .setId(group.getId())
                    .setName(group.getName());
            // Membership is tested with List.contains, which relies on Group's equals; when it is
            // false setAccess is not called and the entry keeps the DTO's default access value.
            if(userGroups.contains(group)){
                groupAccessDto.setAccess(true);
            }
            groups.add(groupAccessDto);
        }
        return new GroupsAccessDto(groups);
    }

    /**
     * Mirrors getGroupsAccessDto for devices, taking the user's devices from findDevicesByUserId
     * and also exposing each device's type as its enum constant name.
     */
    public DevicesAccessDto getDevicesAccessDto(Long userId){
        List<Device> allDevices = devicesControlService.findAll();
        List<Device> userDevices = devicesControlService.findDevicesByUserId(userId);
        DeviceAccessDto deviceAccessDto;
        List<DeviceAccessDto> devices = new ArrayList<>();
        for(Device device : allDevices){
            deviceAccessDto = new DeviceAccessDto()
                    .setId(device.getId())
                    .setType(device.getType().name())
                    .setName(device.getName());
            if(userDevices.contains(device)){
                deviceAccessDto.setAccess(true);
            }
            devices.add(deviceAccessDto);
        }
        return new DevicesAccessDto(devices);
    }

    /**
     * Short entry used in user lists: the avatar comes from getResizedAvatar and the creation time
     * is passed on as the result of getCreated().getTime().
     */
    private ShortUserDto makeShortUserDto(User user){
        return new ShortUserDto()
                .setId(user.getId())
                .setFirstName(user.getFirstName())
                .setLastName(user.getLastName())
                .setPatronymic(user.getPatronymic())
                .setCreatedAt(user.getCreated().getTime())
                .setAvatar(user.getResizedAvatar())
                .setRoleName(Roles.findRole(user.getRoleId()).getName());
    }
}
