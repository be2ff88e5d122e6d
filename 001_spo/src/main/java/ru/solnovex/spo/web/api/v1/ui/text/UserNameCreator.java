package ru.solnovex.spo.web.api.v1.ui.text;

import ru.solnovex.spo.crm.model.User;

/**
 * Make full name for users in formatted way
 *
 */
public interface UserNameCreator {

    /**
     * Return full name, or login if full name is empty, or id if login is missing too
     */
    String makeFullUserNameOrId(User user);

    /**
     * Create full name for user formatted for filename (lastName_firstName_patronymic)
     */
    String makeFullUserNameForFilename(User u);

    /**
     * Make full name for user (lastName firstName patronymic)
     */
    String makeFullUserName(User u);

}
