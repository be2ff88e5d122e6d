/*
 * CRUD access to Box, plus a lookup by box number that returns null when nothing matches.
 */
package ru.solnovex.spo.crm.repository;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.Box;

public interface BoxRepo extends CrudRepository<Box, Long> {

  public Box findByBoxNumber(Long boxNumber);
}
