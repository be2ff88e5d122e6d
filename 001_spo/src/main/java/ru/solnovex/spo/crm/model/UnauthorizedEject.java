/*
 * Maps a row of unauthorized_ejects, recording a slot id, a camera id and a timestamp. It can also
 * carry the matching Slot object, which is not persisted and must be set separately. Equality and
 * hashing look only at slotId.
 */
package ru.solnovex.spo.crm.model;

import java.sql.Timestamp;
import java.util.Objects;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Table("unauthorized_ejects")
public class UnauthorizedEject {

  @Id
  @Column("id")
  private Long id;
  @Column("slot_id")
  private Long slotId;
  @Column("ts")
  private Timestamp ts;
  @Column("camera_id")
  private Long cameraId;

  /**
   * Not stored; it stays null after loading until setSlot is called.
   */
  @Transient
  private Slot slot;

  @Override
  public int hashCode() {
    // Example: 79 * 7 = 553, so slot id 3 gives 556. id, ts and cameraId play no part, so two
    // records for the same slot are equal and a HashSet keeps one of them.
    int hash = 7;
    hash = 79 * hash + Objects.hashCode(this.slotId);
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
    final UnauthorizedEject other = (UnauthorizedEject) obj;
    return Objects.equals(this.slotId, other.slotId);
  }

  @Override
  public String toString() {
    return "UnauthorizedEject[ slot=" + slotId + " ]";
  }

  public Long getId() {
    return id;
  }

  public Long getSlotId() {
    return slotId;
  }

  public Timestamp getTs() {
    return ts;
  }

  public Long getCameraId() {
    return cameraId;
  }

  public Slot getSlot() {
    return slot;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public void setSlotId(final Long slotId) {
    this.slotId = slotId;
  }

  public void setTs(final Timestamp ts) {
    this.ts = ts;
  }

  public void setCameraId(final Long cameraId) {
    this.cameraId = cameraId;
  }

  public void setSlot(final Slot slot) {
    this.slot = slot;
  }
}
