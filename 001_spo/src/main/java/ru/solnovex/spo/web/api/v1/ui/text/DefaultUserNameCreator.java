package ru.solnovex.spo.web.api.v1.ui.text;

import java.util.Objects;
import java.util.StringJoiner;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.User;

@Service
public class DefaultUserNameCreator implements UserNameCreator {

    @Override
    public String makeFullUserName(User u) {
        StringJoiner joiner = new StringJoiner(" ");

        if (u.getLastName() != null) {
            joiner.add(u.getLastName());
        }

        if (u.getFirstName() != null) {
            joiner.add(u.getFirstName());
        }

        if (u.getPatronymic() != null) {
            joiner.add(u.getPatronymic());
        }

        return joiner.toString();
    }

    /**
     * Create full name for user ID (filename) in format <b>lastName_firstName_patronymic.</b>
     * <i>Note</i> that any spaces in user name will be replaced with underscore.
     *
     * @param u user to build the name for
     * @return formatted full name for user
     */
    @Override
    public String makeFullUserNameForFilename(User u) {
        String lastName = u.getLastName();
        String firstName = u.getFirstName();
        String patronymic = u.getPatronymic();

        StringJoiner joiner = new StringJoiner("_");

        if (!Objects.isNull(lastName)) {
            joiner.add(lastName.replaceAll(" ", "_"));
        }
        if (!Objects.isNull(firstName)) {
            joiner.add(firstName.replaceAll(" ", "_"));
        }
        if (!Objects.isNull(patronymic)) {
            joiner.add(patronymic.replaceAll(" ", "_"));
        }

        return joiner.toString();
    }

    /**
     * Return full name, or login if full name is empty, or id if login is missing too
     */
    @Override
    public String makeFullUserNameOrId(User user) {

        String fullUserName = makeFullUserName(user);

        if (fullUserName.isEmpty()) {
            return user.getLogin() == null ? "id:" + user.getId() : user.getLogin();
        }

        return fullUserName;
    }


}
