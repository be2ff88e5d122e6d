/*
 * CRUD access to Settings, with findAll narrowed from Iterable to List.
 */
package ru.solnovex.spo.crm.repository;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.Settings;

public interface SettingsRepo extends CrudRepository<Settings, Long> {

  @Override
  public List<Settings> findAll();
}
