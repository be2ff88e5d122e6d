/*
 * Records a login session for a user and token, storing its expiry, permissions and creation time
 * through UserSessionRepo.
 */
package ru.solnovex.spo.crm.service;

import java.sql.Timestamp;
import java.util.Set;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.model.UserSession;
import ru.solnovex.spo.crm.repository.UserSessionRepo;
import ru.solnovex.spo.security.jwt.blacklist.ExpiredCalculator;

@Service
public class UserSessionControlService {
  private final UserSessionRepo userSessionRepo;
  private final ExpiredCalculator expiredCalculator;

  public UserSession save(UserSession userSession) {
    return userSessionRepo.save(userSession);
  }

  public UserSession createSession(User user, Set<String> permissions, String token) {
    return save(
        new UserSession()
            .setDeleted(false)
            .setExpiresTime(new Timestamp(expiredCalculator.calculateExpiredTime().longValue()))
            .setPermissions(String.valueOf(permissions))
            .setTs(new Timestamp(System.currentTimeMillis()))
            .setUserId(user.getId())
            .setUserName(user.getFirstName())
            .setValue(token));
  }

  public UserSessionControlService(final UserSessionRepo userSessionRepo, final ExpiredCalculator expiredCalculator) {
    this.userSessionRepo = userSessionRepo;
    this.expiredCalculator = expiredCalculator;
  }
}
