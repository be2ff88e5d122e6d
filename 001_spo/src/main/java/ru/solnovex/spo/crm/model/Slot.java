/*
 * Maps one row of camera_slots to an object that also carries in-memory camera state. Stored
 * columns (bus, port, path, box, order within the box, slot number, disabled flag) go through the
 * Spring Data JDBC mapping. The four @Transient fields are never written and are lost whenever a
 * Slot is reloaded. Equality and hashing use slotNumber only, so a new instance and a loaded one
 * with the same slot number count as the same slot.
 */
package ru.solnovex.spo.crm.model;

import java.util.Objects;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.primitives.UsbCameraSource;

@Table("camera_slots")
public class Slot {

  /**
   * Database key; both constructors leave it null, so Spring Data JDBC inserts such an instance on
   * save rather than updating it.
   */
  @Id
  @Column("id")
  private Long id;
  /**
   * Held as boxNumber but stored in the box_id column.
   */
  @Column("box_id")
  private Long boxNumber;
  @Column("order_num")
  private Integer numberInBox;
  @Column("bus")
  private Integer bus;
  @Column("path")
  private String path;
  @Column("port")
  private Integer port;
  /**
   * Stored in slot_id; equals and hashCode compare this value, not id.
   */
  @Column("slot_id")
  private Long slotNumber;
  @Column("disabled")
  private boolean disabled = false;
  /**
   * Runtime-only state, not written to camera_slots.
   */
  @Transient
  private UsbCameraSource usbCameraSource;
  @Transient
  private String insertedCameraUid = null;
  @Transient
  private boolean initializing;
  @Transient
  private boolean unregisteredCameraInitializationError;

  /**
   * orderNum is stored as numberInBox; disabled keeps its default of false and id stays null.
   */
  public Slot(long slotNumber, int bus, int port, String path, int orderNum, long boxNumber) {
    this.slotNumber = slotNumber;
    this.bus = bus;
    this.port = port;
    this.path = path;
    this.numberInBox = orderNum;
    this.boxNumber = boxNumber;
  }

  @Override
  public int hashCode() {
    // Example: 97 * 7 = 679, so slot number 5 hashes to 684. A null slot number hashes to 679
    // because Objects.hashCode(null) is 0.
    int hash = 7;
    hash = 97 * hash + Objects.hashCode(this.slotNumber);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Slot other = (Slot) obj;
    // Two slots whose slot numbers are both null compare equal.
    return Objects.equals(this.slotNumber, other.slotNumber);
  }

  @Override
  public String toString() {
    return "Slot[ slotNumber=" + slotNumber + " ]";
  }

  public Long getId() {
    return id;
  }

  public Long getBoxNumber() {
    return boxNumber;
  }

  public Integer getNumberInBox() {
    return numberInBox;
  }

  public Integer getBus() {
    return bus;
  }

  public String getPath() {
    return path;
  }

  public Integer getPort() {
    return port;
  }

  public Long getSlotNumber() {
    return slotNumber;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public UsbCameraSource getUsbCameraSource() {
    return usbCameraSource;
  }

  public String getInsertedCameraUid() {
    return insertedCameraUid;
  }

  public boolean isInitializing() {
    return initializing;
  }

  public boolean isUnregisteredCameraInitializationError() {
    return unregisteredCameraInitializationError;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public void setBoxNumber(final Long boxNumber) {
    this.boxNumber = boxNumber;
  }

  public void setNumberInBox(final Integer numberInBox) {
    this.numberInBox = numberInBox;
  }

  public void setBus(final Integer bus) {
    this.bus = bus;
  }

  public void setPath(final String path) {
    this.path = path;
  }

  public void setPort(final Integer port) {
    this.port = port;
  }

  public void setSlotNumber(final Long slotNumber) {
    this.slotNumber = slotNumber;
  }

  public void setDisabled(final boolean disabled) {
    this.disabled = disabled;
  }

  public void setUsbCameraSource(final UsbCameraSource usbCameraSource) {
    this.usbCameraSource = usbCameraSource;
  }

  public void setInsertedCameraUid(final String insertedCameraUid) {
    this.insertedCameraUid = insertedCameraUid;
  }

  public void setInitializing(final boolean initializing) {
    this.initializing = initializing;
  }

  public void setUnregisteredCameraInitializationError(final boolean unregisteredCameraInitializationError) {
    this.unregisteredCameraInitializationError = unregisteredCameraInitializationError;
  }

  public Slot() {
  }
}
