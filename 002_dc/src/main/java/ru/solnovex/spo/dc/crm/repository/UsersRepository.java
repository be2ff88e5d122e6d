/*
 * Access to user accounts. It provides login lookups filtered by the deleted and disabled flags, a
 * lookup of the stub account, a soft delete that records when it happened, and listings that skip
 * deleted and stub users, sorted by last name and then first name.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jdbc.repository.query.Modifying;
import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.User;

@Component
public interface UsersRepository extends CrudRepository<User, Long> {

    @Override
    List<User> findAll();

    List<User> findByLoginAndDeleted(String login, Boolean deleted);

    List<User> findByLoginAndDeletedAndDisabled(String login, Boolean deleted, Boolean disabled);

    /**
     * Only an active account counts; the lowest id wins if a login repeats, and null comes back
     * when none matches.
     */
    @Query("select id from users where login = :login and deleted = false order by id limit 1")
    Long findIdByLoginNotDeleted(@Param("login") String login);

    /**
     * Returns the lowest-id row with stub set, or null if there is none.
     */
    @Query("select * from users where stub = true order by id limit 1")
    User findTechAccount();

    @Modifying
    @Query("update users set deleted = true, deleted_time = :deletedTime  where id = :id")
    void setDeleted(@Param("id") Long id, @Param("deletedTime") Timestamp deletedTime);

    /**
     * Case-insensitive substring match on full name, department or login; for example, filter
     * "iva" matches last name "Ivanov". A percent sign or underscore in the filter acts as a LIKE
     * wildcard, and a null filter matches no rows.
     */
    @Query("""
            select * from users where deleted = false and stub = false
            and (lower(concat(last_name, ' ', first_name, ' ', patronymic)) like ('%' || lower(:filter) || '%')
            or lower(department) like ('%' || lower(:filter) || '%')
            or lower(login) like ('%' || lower(:filter) || '%'))
            order by last_name, first_name
            """)
    List<User> findByFilter(@Param("filter") String filter);

    @Query("select t.* from users t where t.deleted = false and t.stub = false order by t.last_name, t.first_name")
    List<User> findNotDeletedAndNotStub();

}
