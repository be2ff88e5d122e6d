/*
 * A Spring service that passes stored unauthorized-eject records straight through to
 * UnauthorizedEjectRepo, adding only null handling and an existence check on top of the
 * repository's own operations.
 */
package ru.solnovex.spo.crm.service;

import java.util.List;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.UnauthorizedEject;
import ru.solnovex.spo.crm.repository.UnauthorizedEjectRepo;

@Service
public class UnauthorizedEjectControlService {
  private final UnauthorizedEjectRepo unauthorizedEjectRepo;

  public void deleteAll() {
    unauthorizedEjectRepo.deleteAll();
  }

  public long count() {
    return unauthorizedEjectRepo.count();
  }

  public void delete(UnauthorizedEject eject) {
    // A null argument is ignored, so callers can pass a lookup result that found nothing.
    if (eject != null) {
      unauthorizedEjectRepo.delete(eject);
    }
  }

  public UnauthorizedEject findByCameraId(Long id) {
    return unauthorizedEjectRepo.findByCameraId(id);
  }

  public UnauthorizedEject findById(Long id) {
    // Returns null instead of an Optional when no record has this id.
    return unauthorizedEjectRepo.findById(id).orElse(null);
  }

  public List<UnauthorizedEject> findAll() {
    return unauthorizedEjectRepo.findAll();
  }

  public UnauthorizedEject findBySlotNumber(Long number) {
    return unauthorizedEjectRepo.findBySlotId(number);
  }

  public UnauthorizedEject save(UnauthorizedEject eject) {
    return unauthorizedEjectRepo.save(eject);
  }

  public boolean exists() {
    // Loads every record just to test whether the table is non-empty.
    return !unauthorizedEjectRepo.findAll().isEmpty();
  }

  public UnauthorizedEjectControlService(final UnauthorizedEjectRepo unauthorizedEjectRepo) {
    this.unauthorizedEjectRepo = unauthorizedEjectRepo;
  }
}
