/*
 * CRUD access to unauthorized ejects, with single-row lookups by slot id or camera id that return
 * null when nothing matches.
 */
package ru.solnovex.spo.crm.repository;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.UnauthorizedEject;

public interface UnauthorizedEjectRepo extends CrudRepository<UnauthorizedEject, Long> {

  public UnauthorizedEject findBySlotId(Long slotId);

  public UnauthorizedEject findByCameraId(Long cameraId);

  @Override
  public List<UnauthorizedEject> findAll();
}
