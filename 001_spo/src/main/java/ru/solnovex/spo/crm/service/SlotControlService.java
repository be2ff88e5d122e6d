/*
 * Persists slots through SlotRepo and keeps an in-memory map from each slot's USB camera source to
 * its Slot, which reloadSlots fills from the database. findSlot, isSlotDisabled, enable/disable
 * and the camera insert/remove methods work only on that map, so reloadSlots must run first.
 * Enable and disable also save the slot and record an event.
 */
package ru.solnovex.spo.crm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.repository.SlotRepo;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.version.VersionHandler;

@Service
public class SlotControlService {
  private final SlotRepo slotRepo;
  private final EventsFactory eventsFactory;
  private final VersionHandler versionHandler;
  private final Map<UsbCameraSource, Slot> slots = new HashMap<>();

  public void deleteAll() {
    slotRepo.deleteAll();
  }

  public Slot findByPath(String path) {
    return slotRepo.findByPath(path);
  }

  public Slot findBySlotNumber(Long slotNumber) {
    return slotRepo.findBySlotNumber(slotNumber).orElse(null);
  }

  public Integer countSlots() {
    // Math.toIntExact throws ArithmeticException rather than truncating if the row count exceeds
    // the int range.
    return Math.toIntExact(slotRepo.count());
  }

  public List<Slot> findAll() {
    return slotRepo.findAll();
  }

  public Slot findFirst() {
    return findBySlotNumber(1L);
  }

  public Slot save(Slot slot) {
    return slotRepo.save(slot);
  }

  public Slot findSlot(UsbCameraSource source) {
    return slots.get(source);
  }

  public Map<UsbCameraSource, Slot> getSlots() {
    // Returns a copy of the map, so callers cannot add or remove entries, but the Slot values are
    // the same objects this service mutates.
    return new HashMap<>(slots);
  }

  public void disableSlot(Long slotNumber) {
    setDisabled(slotNumber, true);
    // The event is created even when no loaded slot matched the number and nothing was saved.
    createSlotEvent(Events.DISABLE_SLOT, slotNumber);
  }

  public void enableSlot(Long slotNumber) {
    setDisabled(slotNumber, false);
    createSlotEvent(Events.ENABLE_SLOT, slotNumber);
  }

  public Slot updateSlot(UsbCamera camera, Integer nextNumber, Integer nextNumberInBox, Box box) {
    Slot slot = new Slot(
        nextNumber,
        camera.getUsbSource().getBus(),
        camera.getUsbSource().getPort(),
        camera.getUsbSource().getPath(),
        nextNumberInBox,
        box.getBoxNumber());
    return save(slot);
  }

  public void setCameraInSlot(UsbCamera camera) {
    UsbCameraSource source = camera.getUsbSource();
    if (null == source) {
      return;
    }
    Slot slot = findSlot(source);
    // Only the in-memory Slot changes here; nothing is saved.
    if (null!=slot) {
      slot.setInsertedCameraUid(camera.getUid());
    }
  }

  public void removeCameraFromSlot(UsbCamera camera) {
    UsbCameraSource source = camera.getUsbSource();
    if (null == source) {
      return;
    }
    Slot slot = findSlot(source);
    if (null!=slot) {
      // Clearing the uid also resets both initialization flags to false, so a camera inserted
      // later starts without them.
      slot.setInsertedCameraUid(null);
      slot.setInitializing(false);
      slot.setUnregisteredCameraInitializationError(false);
    }
  }

  public List<Slot> reloadSlots() {
    HashMap<UsbCameraSource, Slot> reloadedSlots = new HashMap<>();
    for (Slot slot : findAll()) {
      // The source is rebuilt from the stored bus, port and path; intValue unboxing throws
      // NullPointerException if a stored bus or port is null.
      UsbCameraSource source = new UsbCameraSource(
          slot.getSlotNumber(),
          slot.getBus().intValue(),
          slot.getPort().intValue(),
          slot.getPath());
      slot.setUsbCameraSource(source);
      reloadedSlots.put(source, slot);
      // demo mode works with a single slot only
      if (versionHandler.isDemoMode()) {
        break;
      }
    }
    // The map is cleared and refilled in place, so any slot no longer in the database disappears
    // from it.
    setSlots(reloadedSlots);

    return new ArrayList<>(getSlots().values());
  }

  public boolean isSlotDisabled(UsbCameraSource source) {
    Slot slot = getSlots().get(source);
    return slot != null && slot.isDisabled();
  }

  public List<Long> getSlotNumbers() {
    return findAll()
        .stream()
        .map(Slot::getSlotNumber)
        .toList();
  }

  private void setSlots(Map<UsbCameraSource, Slot> newSlots) {
    slots.clear();
    slots.putAll(newSlots);
  }

  private void setDisabled(Long slotNumber, boolean disabled) {
    for (Slot slot : slots.values()) {
      if (slot.getSlotNumber().equals(slotNumber)) {
        slot.setDisabled(disabled);
        save(slot);
      }
    }
  }

  private void createSlotEvent(Events events, Long slotNumber) {
    eventsFactory.createEvent(events, null, buildComment(slotNumber));
  }

  private EventParams buildComment(Long slotNumber) {
    // Long is immutable, so this rebinds only the local variable: slot number 0 yields comment "1"
    // and the caller's value is unchanged.
    ++slotNumber;
    return EventParams.builder().comment(slotNumber.toString()).build();
  }

  public SlotControlService(final SlotRepo slotRepo, final EventsFactory eventsFactory,
      final VersionHandler versionHandler) {
    this.slotRepo = slotRepo;
    this.eventsFactory = eventsFactory;
    this.versionHandler = versionHandler;
  }
}
