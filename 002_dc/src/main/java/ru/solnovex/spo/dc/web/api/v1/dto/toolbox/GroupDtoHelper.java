/*
 * Lists all groups from groupsControlService.findAll() as ShortGroupDto entries inside one
 * GroupsDto, keeping the order the service returns.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.service.GroupsControlService;
import ru.solnovex.spo.dc.web.api.v1.dto.GroupsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortGroupDto;

@Component
public class GroupDtoHelper {
    private final GroupsControlService groupsControlService;

    public GroupsDto getGroups() {
	// Each ShortGroupDto is built straight from a group entity, and nothing is filtered here, so
	// every group the service returns is included.
	return new GroupsDto(groupsControlService.findAll().stream().map(group -> new ShortGroupDto(group))
		.collect(Collectors.toList()));
    }

    public GroupDtoHelper(final GroupsControlService groupsControlService) {
	this.groupsControlService = groupsControlService;
    }
}
