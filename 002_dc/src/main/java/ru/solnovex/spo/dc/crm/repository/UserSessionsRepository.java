/*
 * Plain CRUD access to UserSession entities, with no query methods of its own.
 */
package ru.solnovex.spo.dc.crm.repository;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.dc.crm.model.UserSession;

public interface UserSessionsRepository extends CrudRepository<UserSession, Long> {
}
