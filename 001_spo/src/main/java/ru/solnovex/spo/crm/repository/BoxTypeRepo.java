/*
 * CRUD access to BoxType, with a lookup by order number and findAll narrowed from Iterable to
 * List.
 */
package ru.solnovex.spo.crm.repository;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.BoxType;

public interface BoxTypeRepo extends CrudRepository<BoxType, Long> {

  public BoxType findByOrderNum(int ordernum);

  @Override
  public List<BoxType> findAll();
}
