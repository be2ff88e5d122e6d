/*
 * Saves user session rows that link a user id to a JWT. Each row records its creation and expiry
 * times.
 */
package ru.solnovex.spo.dc.crm.service;

import java.sql.Timestamp;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.model.UserSession;
import ru.solnovex.spo.dc.crm.repository.UserSessionsRepository;
import ru.solnovex.spo.dc.security.jwt.blacklist.ExpiredCalculator;

@Service
@AllArgsConstructor
public class UserSessionsControlService {

    private final UserSessionsRepository userSessionRepo;
    private final ExpiredCalculator expiredCalculator;

    public UserSession save(UserSession userSession) {
        return userSessionRepo.save(userSession);
    }

    /**
     * The creation time is the current millisecond clock, and the expiry time is whatever
     * ExpiredCalculator returns. Both are wrapped as SQL timestamps.
     */
    public UserSession createSession(User user, String jwt) {
        return save(new UserSession()
                .setExpires(new Timestamp(expiredCalculator.calculateExpiredTime())).setCreated(new Timestamp(System.currentTimeMillis())).setUserId(user.getId()).setToken(jwt));
    }
}
