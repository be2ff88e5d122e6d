/*
 * CRUD access to Slot. findByPath returns null when absent, and findBySlotNumber matches slot_id
 * and returns an Optional.
 */
package ru.solnovex.spo.crm.repository;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.Slot;

public interface SlotRepo extends CrudRepository<Slot, Long> {

  public Slot findByPath(String path);

  public Optional<Slot> findBySlotNumber(Long slotNumber);

  @Override
  public List<Slot> findAll();
}
