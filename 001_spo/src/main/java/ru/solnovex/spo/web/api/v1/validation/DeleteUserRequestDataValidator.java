/*
 * Allows deleting a user id only if the user exists, is not already marked deleted and is marked
 * deletable.
 */
package ru.solnovex.spo.web.api.v1.validation;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.UserNotFoundException;

@Service
@AllArgsConstructor
public class DeleteUserRequestDataValidator implements RequestDataValidator<Long> {

    private final UserControlService userControlService;

    @Override
    public void validate(Long id) {
        User dbUser = userControlService.findById(id);
        // All three failures raise the same UserNotFoundException, so callers cannot tell them
        // apart.
        if (null == dbUser || dbUser.isDeleted() || !dbUser.isDeletable()) {
            throw new UserNotFoundException(id);
        }
    }
}
