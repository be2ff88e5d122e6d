/*
 * Validates user create, update and delete requests against the users service and the role list.
 * For create and update, the login must not belong to another user, the credentials must be
 * present, any given role name must resolve, and at least one name part must be non-blank with no
 * part containing the listed special characters. A null id marks a creation. Deletion requires an
 * existing user that is not deleted and is marked deletable.
 */
package ru.solnovex.spo.dc.web.api.v1.validation;

import java.util.Objects;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.exceptions.IncorrectUsernameException;
import ru.solnovex.spo.dc.exceptions.InvalidSymbolsException;
import ru.solnovex.spo.dc.exceptions.LoginAlreadyExistsException;
import ru.solnovex.spo.dc.exceptions.RequestErrorException;
import ru.solnovex.spo.dc.exceptions.RoleNotFoundException;
import ru.solnovex.spo.dc.exceptions.UserNotFoundException;
import ru.solnovex.spo.dc.users.Roles;
import ru.solnovex.spo.dc.web.api.v1.dto.request.UpdateUserRequestDto;

@Component
@AllArgsConstructor
public class UserRequestDataValidator {
    private final UsersControlService usersControlService;
    /**
     * Matches any string containing a slash, backslash, pipe, square, curly, round or angle
     * bracket, double quote or single quote.
     */
    private static final String SPECIAL_SYMBOLS = ".*[/\\\\|\\[\\]{}()<>\"'].*";

    public void validateDeletion(Long userId) {
        User user = usersControlService.findById(userId);
        // A missing user and an already deleted user are both reported as not found.
        if (user == null || user.isDeleted()) {
            throw new UserNotFoundException(userId);
        }
        if (!user.isDeletable()) {
            throw new RequestErrorException("нельзя удалить пользователя " + userId);
        }
    }

    public void validateUpdate(Long id, UpdateUserRequestDto request) {
        validateLogin(id, request);
        // A creation needs both a login and a password. An update still needs a login and may omit
        // the password, but a password sent as blank is rejected.
        if (id == null) {
            validateLoginAndPassword(request);
        } else {
            validateLoginAndPasswordOnUpdate(request);
        }
        validateRole(request);
        validateUsername(request);
    }

    public void validateUpdate(UpdateUserRequestDto request) {
        validateUpdate(null, request);
    }

    private void validateLogin(Long id, UpdateUserRequestDto request) {
        String login = request.getLogin();
        if (login != null && !login.isBlank()) {
            // check login in database
            Long foundId = usersControlService.findIdByLogin(login);
            // user was already created with given login
            if (isForeignData(id, foundId) || (id == null && foundId != null)) {
                throw new LoginAlreadyExistsException(login);
            }
        }
    }

    private void validateRole(UpdateUserRequestDto request) {
        String roleName = request.getRoleName();
        try {
            if (roleName != null && !roleName.isBlank()) {
                Roles.fromString(roleName);
            }
        } catch (RoleNotFoundException ex) {
            throw new RoleNotFoundException(roleName);
        }
    }

    private void validateLoginAndPassword(UpdateUserRequestDto request) {
        String login = request.getLogin();
        String password = request.getPassword();

        if (login == null || login.isBlank() || password == null || password.isBlank()) {
            throw new EmptyDataException();
        }
    }

    private void validateLoginAndPasswordOnUpdate(UpdateUserRequestDto request) {
        String login = request.getLogin();
        String password = request.getPassword();

        if (login == null || login.isBlank() || (password != null && password.isBlank())) {
            throw new EmptyDataException();
        }
    }

    private boolean isForeignData(Long id, Long foundId) {
        return id != null && foundId != null && !Objects.equals(foundId, id);
    }

    private void validateUsername(UpdateUserRequestDto request) {
        String firstName = request.getFirstName();
        String lastName = request.getLastName();
        String patronymic = request.getPatronymic();

        // At least one of the three name parts must contain a non-whitespace character.
        if ((Objects.isNull(firstName) || firstName.isBlank()) && (Objects.isNull(lastName) || lastName.isBlank())
                && (Objects.isNull(patronymic) || patronymic.isBlank())) {
            throw new IncorrectUsernameException();
        }
        // Each non-null part is matched on its own, so a last name such as "O'Brien" fails because
        // of the apostrophe even when the other parts are clean.
        if (firstName != null && firstName.matches(SPECIAL_SYMBOLS) || lastName != null && lastName.matches(SPECIAL_SYMBOLS)
                || patronymic != null && patronymic.matches(SPECIAL_SYMBOLS)) {
            throw new InvalidSymbolsException();
        }
    }

}
