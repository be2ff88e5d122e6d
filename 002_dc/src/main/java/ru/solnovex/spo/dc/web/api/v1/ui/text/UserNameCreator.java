/*
 * Turns a user into a full name, with or without a login or id fallback.
 */
package ru.solnovex.spo.dc.web.api.v1.ui.text;

import ru.solnovex.spo.dc.crm.model.User;

public interface UserNameCreator {
    String makeFullUserNameOrId(User user);
    String makeFullUserName(User user);
}
