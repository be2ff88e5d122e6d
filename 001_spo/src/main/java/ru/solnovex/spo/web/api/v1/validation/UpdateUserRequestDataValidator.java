/*
 * Validates a user update given as a pair of the target user's id and the request body. Lookups
 * through UserControlService and RoleControlService reject a login or code held by another user,
 * an unknown role name, and a role change on a user that is not deletable. Local checks cover the
 * characters allowed in names and which roles need a login and password. The checks run in a fixed
 * order and the first failure throws, so a missing user id is reported only after all other checks
 * pass.
 */
package ru.solnovex.spo.web.api.v1.validation;

import java.util.Objects;

import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.crm.model.Role;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.RoleControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.exceptions.CodeAlreadyExistsException;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.exceptions.IncorrectUsernameException;
import ru.solnovex.spo.exceptions.InvalidSymbolsException;
import ru.solnovex.spo.exceptions.LoginAlreadyExistsException;
import ru.solnovex.spo.exceptions.RoleNotFoundException;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.web.api.v1.dto.requests.SaveUserRequestDto;

@Service
@RequiredArgsConstructor
public class UpdateUserRequestDataValidator implements RequestDataValidator<Pair<Long, SaveUserRequestDto>> {

    private final UserControlService userControlService;
    private final RoleControlService roleControlService;
    /**
     * Matches a value that contains, anywhere in it, a slash, backslash, pipe, square, curly,
     * round or angle bracket, or either quote character.
     */
    private static final String SPECIAL_SYMBOLS = ".*[/\\\\|\\[\\]{}()<>\"'].*";

    @Override
    public void validate(final Pair<Long, SaveUserRequestDto> requestData) {
        Long id = requestData.getFirst();
        SaveUserRequestDto request = requestData.getSecond();
        validateUsername(request);
        validateLogin(id, request);
        validateCode(id, request);
        validateRole(request);
        validateLoginAndPassword(request);
        validateRoleChange(id, request);
    }

    private void validateLogin(Long id, SaveUserRequestDto request) {
        String login = request.getLogin();
        if (null != login) {
            Long foundId = userControlService.findIdByLogin(login);
            // A login found under the same id is the user's own and passes, so resending an
            // unchanged login is allowed.
            if (isForeignData(id, foundId)) {
                throw new LoginAlreadyExistsException(login);
            }
        }
    }

    private void validateRoleChange(Long id, SaveUserRequestDto request) {
        User dbUser = userControlService.findById(id);
        if (null == dbUser) {
            throw new UserNotFoundException(id);
        }
        // For a non-deletable user the role name may be omitted or equal to the current role; any
        // other name is reported as UserNotFoundException.
        if (!dbUser.isDeletable()) {
            if (request.getRoleName() != null
                    && !request.getRoleName().equals(roleControlService.findById(dbUser.getRoleId()).getName()))
                throw new UserNotFoundException(id);
        }
    }

    private void validateCode(Long id, SaveUserRequestDto request) {
        String code = request.getCode();
        if (null != code) {
            Long foundId = userControlService.findIdByCode(code);
            if (isForeignData(id, foundId)) {
                throw new CodeAlreadyExistsException(code);
            }
        }
    }

    private void validateRole(SaveUserRequestDto request) {
        if (request.getRoleName() != null) {
            Role role = roleControlService.findByName(request.getRoleName());
            if (null == role) {
                throw new RoleNotFoundException(request.getRoleName());
            }
        }
    }

    // True when the value is already taken by a different user
    private boolean isForeignData(Long id, Long foundId) {
        // With id 7, a foundId of null or 7 gives false, and a foundId of 3 gives true.
        return foundId != null && !Objects.equals(foundId, id);
    }

    private void validateLoginAndPassword(SaveUserRequestDto request) {

        Roles role = Roles.fromString(request.getRoleName());
        // CAMERA_USER skips the credential checks. Every other role needs a non-blank login in the
        // request, while the password may be absent but not blank.
        switch (role) {
            case CAMERA_USER: {
                break;
            }
            default: {
                String login = request.getLogin();
                String password = request.getPassword();
                if (login == null || login.isBlank() || (password != null && password.isBlank()))
                    throw new EmptyDataException();

            }
        }
    }

    private void validateUsername(SaveUserRequestDto request) {

        String firstName = request.getFirstName();
        String lastName = request.getLastName();
        String patronymic = request.getPatronymic();

        // At least one of first name, last name or patronymic must be non-blank.
        if ((Objects.isNull(firstName) || firstName.isBlank()) &&
                (Objects.isNull(lastName) || lastName.isBlank()) &&
                (Objects.isNull(patronymic) || patronymic.isBlank()))
            throw new IncorrectUsernameException();

        // Null parts are skipped, and any other part that contains a forbidden character fails.
        if ((firstName != null && firstName.matches(SPECIAL_SYMBOLS))
                || (lastName != null && lastName.matches(SPECIAL_SYMBOLS))
                || (patronymic != null && patronymic.matches(SPECIAL_SYMBOLS)))
            throw new InvalidSymbolsException();
    }

}
