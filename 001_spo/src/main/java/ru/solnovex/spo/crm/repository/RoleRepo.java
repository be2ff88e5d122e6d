/*
 * CRUD access to Role, with a lookup by name that returns null when absent, and findAll as a List.
 */
package ru.solnovex.spo.crm.repository;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.Role;

public interface RoleRepo extends CrudRepository<Role, Long> {

  public Role findByName(String name);

  @Override
  public List<Role> findAll();
}
