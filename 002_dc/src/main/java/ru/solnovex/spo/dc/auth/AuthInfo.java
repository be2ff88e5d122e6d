/*
 * Result of authorizing a user: the user, their permission names, expiry time and token, with
 * chained setters.
 */
package ru.solnovex.spo.dc.auth;

import java.sql.Timestamp;
import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

import ru.solnovex.spo.dc.crm.model.User;

/**
 * Результат авторизации пользователя
 */
@Data
@Accessors(chain = true)
public class AuthInfo {
    private User user;
    private Set<String> permissions;
    private Timestamp expires;
    private String token;
}
