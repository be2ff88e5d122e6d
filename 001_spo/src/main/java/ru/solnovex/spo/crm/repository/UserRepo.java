/*
 * Looks up users by login, code, role or free-text filter, mostly leaving out rows flagged
 * deleted, and marks users deleted by a flag instead of removing them.
 */
package ru.solnovex.spo.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Modifying;
import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.crm.model.User;

public interface UserRepo extends CrudRepository<User, Long> {

  public List<User> findByLoginAndDeletedAndDisabled(String login, Boolean deleted, Boolean disabled);

  public List<User> findByLoginAndDeleted(String login, Boolean deleted);

  /**
   * Lowest matching id, or null when no non-deleted user has this login.
   */
  @Query(value = "select id from users where login = :login and deleted = false order by id limit 1")
  public Long findIdByLoginNotDeleted(@Param("login") String login);

  @Query(value = "select id from users where code = :code and deleted = false order by id limit 1")
  public Long findIdByCodeNotDeleted(@Param("code") String code);

  @Query(value = "select * from users where deleted = false and stub = false\n"
          + "and (lower(concat(last_name, ' ', first_name, ' ', patronymic)) like ('%' || lower(:filter) || '%')\n"
          + "or lower(department) like ('%' || lower(:filter) || '%')\n"
          + "or lower(login) like ('%' || lower(:filter) || '%')\n"
          + "or code = :filter)\n"
          + "order by last_name, first_name\n")
  public List<User> findByFilter(String filter);

  @Override
  public List<User> findAll();

  @Query(value = "select t.* from users t where t.deleted = false and t.stub = false order by t.last_name, t.first_name")
  public List<User> findNotDeletedAndNotStub();

  /**
   * Soft delete: the row stays and only the flag changes.
   */
  @Modifying
  @Query(value = "update users set deleted = true where id = :id")
  public void setDeleted(Long id);

  public User findFirstByCode(String code);

  public List<User> findByCodeAndDeletedAndDisabled(String code, Boolean deleted, Boolean disabled);

  public List<User> findByCodeAndDeleted(String code, boolean deleted);

  /**
   * Oldest stub account with the given role, or null if there is none.
   */
  @Query(value = "select * from users where stub = true and role_id = :role_id order by id limit 1")
  public User findTechAccount(@Param("role_id") Long roleId);
}
