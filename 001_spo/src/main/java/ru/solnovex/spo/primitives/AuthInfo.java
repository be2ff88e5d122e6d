package ru.solnovex.spo.primitives;

import java.sql.Timestamp;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import ru.solnovex.spo.crm.model.User;

/**
 * Результат входа: пользователь, права, токен и время окончания сессии.
 */
@Getter
@Setter
@Accessors(chain = true)
public class AuthInfo {
    private User user;
    private Set<String> permissions;
    private String token;
    private Timestamp expires;
}
