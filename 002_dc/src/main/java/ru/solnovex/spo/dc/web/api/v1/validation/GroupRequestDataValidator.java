/*
 * Checks group create and update requests before they are applied. The name must not belong to
 * another group, and the requested parent must not be among the group's children as reported by
 * the groups service. The single-argument form passes a null id, which marks a creation.
 */
package ru.solnovex.spo.dc.web.api.v1.validation;

import java.util.Objects;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.service.GroupsControlService;
import ru.solnovex.spo.dc.exceptions.GroupNameAlreadyExistsException;
import ru.solnovex.spo.dc.exceptions.RequestErrorException;
import ru.solnovex.spo.dc.web.api.v1.dto.ShortGroupDto;

@Component
@AllArgsConstructor
public class GroupRequestDataValidator {
    private final GroupsControlService groupsControlService;

    public void validateUpdate(Long id, ShortGroupDto request) {
        validateName(id, request);
        validateParent(id, request);
    }

    public void validateUpdate(ShortGroupDto request) {
        validateUpdate(null, request);
    }

    private void validateParent(Long id, ShortGroupDto request) {
        if (groupsControlService.findChilds(id).contains(request.getParentId())) {
            throw new RequestErrorException("нельзя переместить в подпапку");
        }
    }

    private void validateName(Long id, ShortGroupDto request) {
        String name = request.getName();
        // A null or blank name skips the uniqueness lookup entirely.
        if (name != null && !name.isBlank()) {
            // check name in database
            Long foundId = groupsControlService.findIdByName(name);
            // group was already created with given name
            if (isForeignData(id, foundId) || (id == null && foundId != null)) {
                throw new GroupNameAlreadyExistsException(name);
            }
        }
    }

    private boolean isForeignData(Long id, Long foundId) {
        return id != null && foundId != null && !Objects.equals(foundId, id);
    }
}
