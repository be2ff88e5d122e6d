/*
 * Builds a display name for a user by joining last name, first name and patronymic with single
 * spaces and skipping null parts, then falls back to the login or to "id:" plus the id when the
 * name comes out empty.
 */
package ru.solnovex.spo.dc.web.api.v1.ui.text;

import java.util.StringJoiner;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.crm.model.User;

@Service
public class DefaultUserNameCreator implements UserNameCreator {
    @Override
    public String makeFullUserName(User u){
        StringJoiner joiner = new StringJoiner(" ");
        if (u.getLastName() != null)
            joiner.add(u.getLastName());
        if (u.getFirstName() != null)
            joiner.add(u.getFirstName());
        if (u.getPatronymic() != null)
            joiner.add(u.getPatronymic());
        // Example: last name "Ivanov", first name null and patronymic "Petrovich" give "Ivanov
        // Petrovich", while three nulls give an empty string.
        return joiner.toString();
    }

    @Override
    public String makeFullUserNameOrId(User user){
        String fullUserName = makeFullUserName(user);

        // The login is preferred, and only a null login leads to the id form, such as "id:42".
        if (fullUserName.isEmpty()){
            return user.getLogin() == null ? "id:" + user.getId() : user.getLogin();
        }else {
            return fullUserName;
        }
    }
}
