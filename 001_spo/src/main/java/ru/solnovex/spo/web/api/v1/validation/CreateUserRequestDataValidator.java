/*
 * Checks a create-user request before it is saved and throws on the first rule it breaks. The
 * rules are: the name is non-empty and free of special symbols, the login and code are not already
 * taken, the role exists by name, and login and password are present for every role except
 * CAMERA_USER. The checks run in a fixed order, so when several rules fail, the earliest one
 * decides which exception the caller sees.
 */
package ru.solnovex.spo.web.api.v1.validation;

import java.util.Objects;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.crm.model.Role;
import ru.solnovex.spo.crm.service.RoleControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.exceptions.CodeAlreadyExistsException;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.exceptions.IncorrectUsernameException;
import ru.solnovex.spo.exceptions.InvalidSymbolsException;
import ru.solnovex.spo.exceptions.LoginAlreadyExistsException;
import ru.solnovex.spo.exceptions.RoleNotFoundException;
import ru.solnovex.spo.web.api.v1.dto.requests.SaveUserRequestDto;

@Service
@AllArgsConstructor
public class CreateUserRequestDataValidator implements RequestDataValidator<SaveUserRequestDto> {

    private final UserControlService userControlService;
    private final RoleControlService roleControlService;

    /**
     * Matches any text containing / \ | [ ] { } ( ) < > " or '; the leading and trailing .* are
     * needed because String.matches tests the whole string.
     */
    private static final String SPECIAL_SYMBOLS = ".*[/\\\\|\\[\\]{}()<>\"'].*";

    @Override
    public void validate(SaveUserRequestDto request) {
        validateUsername(request);
        validateLogin(request);
        validateCode(request);
        // Runs before validateLoginAndPassword, so an unknown role name reports
        // RoleNotFoundException before Roles.fromString parses it.
        validateRole(request);
        validateLoginAndPassword(request);
    }

    private void validateLoginAndPassword(SaveUserRequestDto request) {
        Roles role = Roles.fromString(request.getRoleName());

        switch (role) {
            // Camera users may be created without login or password; every other role needs both
            // non-blank.
            case CAMERA_USER:
                return;
            default:
                String login = request.getLogin();
                String password = request.getPassword();
                if (login == null || login.isBlank() || password == null || password.isBlank()) {
                    throw new EmptyDataException();
                }
        }
    }

    private void validateLogin(SaveUserRequestDto request) {
        String login = request.getLogin();
        // A null login skips the uniqueness lookup; whether a login is required is decided later
        // by validateLoginAndPassword.
        if (null != login && userControlService.findIdByLogin(login) != null) {
            throw new LoginAlreadyExistsException(login);
        }
    }

    private void validateCode(SaveUserRequestDto request) {
        String code = request.getCode();
        if (null != code && userControlService.findIdByCode(code) != null) {
            throw new CodeAlreadyExistsException(code);
        }
    }

    private void validateRole(SaveUserRequestDto request) {
        Role role = roleControlService.findByName(request.getRoleName());
        if (null == role) {
            throw new RoleNotFoundException(request.getRoleName());
        }
    }

    private void validateUsername(SaveUserRequestDto request) {
        String firstName = request.getFirstName();
        String lastName = request.getLastName();
        String patronymic = request.getPatronymic();
        // Fails only when all three parts are null or blank; one filled part, such as a first name
        // alone, is enough.
        if ((Objects.isNull(firstName) || firstName.isBlank()) && (Objects.isNull(lastName) || lastName.isBlank())
                && (Objects.isNull(patronymic) || patronymic.isBlank())) {
            throw new IncorrectUsernameException();
        }
        // For example, a last name "A(2)" contains "(" and throws InvalidSymbolsException, even
        // when the other parts are clean.
        if ((firstName != null && firstName.matches(SPECIAL_SYMBOLS)) || (lastName != null && lastName.matches(SPECIAL_SYMBOLS))
                || (patronymic != null && patronymic.matches(SPECIAL_SYMBOLS))) {
            throw new InvalidSymbolsException();
        }
    }
}
