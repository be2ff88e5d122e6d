/*
 * Describes one camera for the v1 web API: identity, box, charge figure, timestamps, download
 * state, storage path, assigned user name and two error flags, each held as a nullable boxed value
 * or String. It is filled through setters that return this and read back through plain getters.
 * equals and hashCode cover all thirteen fields but visit them in an order different from the
 * declarations, numeric and Boolean fields first and the three Strings last, while toString
 * follows declaration order.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Дескриптор камеры")
public class CameraDto {

    /**
     * Database identifier, separate from uid; equals compares both, so two DTOs with the same uid
     * but different ids are unequal.
     */
    @Schema(description = "Уникальный идентификатор в БД", example = "2")
    private Long id;

    /**
     * Held as a Long, while CalibrationDto keeps box numbers as Integer, so comparing values from
     * the two needs a conversion first: Long.valueOf(1).equals(Integer.valueOf(1)) is false.
     */
    @Schema(description = "Ящик в котором находится видеорегистратор", example = "1")
    private Long boxNumber;

    @Schema(description = "Уникальный идентификатор", example = "MeSIt1K")
    private String uid;

    /**
     * Integer that the schema documents as a percentage; nothing here clamps it to the 0 to 100
     * range.
     */
    @Schema(description = " расчетный заряд аккумулятора, в процентах", example = "100")
    private Integer fakeCharge;

    /**
     * insertedAt, assignedAt and ejectedAt are stored as given: no unit conversion and no check
     * that they come in any order; null means the event is not recorded.
     */
    @Schema(description = "Время подключения камеры к терминалу", example = "1662450401855")
    private Long insertedAt;

    @Schema(description = "Флаг процесса выгрузки архивных данных", example = "false")
    private Boolean downloadInProgress;

    /**
     * A Long although it is also a percentage, so comparing it with the Integer fakeCharge through
     * equals is always false unless one side is converted; no range check happens here.
     */
    @Schema(description = "Процент выгруженных данных", example = "100")
    private Long downloadPercent;

    /**
     * The schema example is a drive root written with an escaped backslash; the path is stored
     * exactly as set, without normalization.
     */
    @Schema(description = "локальный путь к хранилищу", example = "D:\\")
    private String storagePath;

    @Schema(description = "Дата назначения камеры сотруднику")
    private Long assignedAt;

    @Schema(description = "Дата изъятия камеры из терминала")
    private Long ejectedAt;

    @Schema(description = "Полное имя пользователя", example = "Ivanov Ivan Ivanovich")
    private String fullUserName;

    /**
     * Both error flags are boxed, so null, false and true are three distinct states for equals and
     * hashCode.
     */
    @Schema(description = "Флаг превышения времени зарядки", example = "true")
    private Boolean chargingTimeError;

    @Schema(description = "Флаг истечения периода ТО", example = "false")
    private Boolean serviceTimeError;

    /**
     * Getters return the stored reference unchanged, null for anything never set, so unboxing an
     * unset numeric or Boolean field throws NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public Long getBoxNumber() {
        return boxNumber;
    }

    public String getUid() {
        return uid;
    }

    public Integer getFakeCharge() {
        return fakeCharge;
    }

    public Long getInsertedAt() {
        return insertedAt;
    }

    public Boolean getDownloadInProgress() {
        return downloadInProgress;
    }

    public Long getDownloadPercent() {
        return downloadPercent;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public Long getAssignedAt() {
        return assignedAt;
    }

    public Long getEjectedAt() {
        return ejectedAt;
    }

    public String getFullUserName() {
        return fullUserName;
    }

    public Boolean getChargingTimeError() {
        return chargingTimeError;
    }

    public Boolean getServiceTimeError() {
        return serviceTimeError;
    }

    /**
     * Each setter assigns and returns this, so calls chain, as in new
     * CameraDto().setId(2L).setUid("MeSIt1K"); passing null clears the field.
     */
    public CameraDto setId(final Long id) {
        this.id = id;
        return this;
    }

    public CameraDto setBoxNumber(final Long boxNumber) {
        this.boxNumber = boxNumber;
        return this;
    }

    public CameraDto setUid(final String uid) {
        this.uid = uid;
        return this;
    }

    public CameraDto setFakeCharge(final Integer fakeCharge) {
        this.fakeCharge = fakeCharge;
        return this;
    }

    public CameraDto setInsertedAt(final Long insertedAt) {
        this.insertedAt = insertedAt;
        return this;
    }

    public CameraDto setDownloadInProgress(final Boolean downloadInProgress) {
        this.downloadInProgress = downloadInProgress;
        return this;
    }

    public CameraDto setDownloadPercent(final Long downloadPercent) {
        this.downloadPercent = downloadPercent;
        return this;
    }

    public CameraDto setStoragePath(final String storagePath) {
        this.storagePath = storagePath;
        return this;
    }

    public CameraDto setAssignedAt(final Long assignedAt) {
        this.assignedAt = assignedAt;
        return this;
    }

    public CameraDto setEjectedAt(final Long ejectedAt) {
        this.ejectedAt = ejectedAt;
        return this;
    }

    public CameraDto setFullUserName(final String fullUserName) {
        this.fullUserName = fullUserName;
        return this;
    }

    public CameraDto setChargingTimeError(final Boolean chargingTimeError) {
        this.chargingTimeError = chargingTimeError;
        return this;
    }

    public CameraDto setServiceTimeError(final Boolean serviceTimeError) {
        this.serviceTimeError = serviceTimeError;
        return this;
    }

    /**
     * Returns false at the first differing field; because the three Strings are compared last, a
     * mismatch in any numeric or Boolean field skips the string comparisons. A null field matches
     * only a null field.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CameraDto other)) {
            return false;
        }
        // Lets the other object veto the comparison, so a subclass that overrides canEqual to
        // require its own type keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$id = this.getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        Object this$boxNumber = this.getBoxNumber();
        Object other$boxNumber = other.getBoxNumber();
        if (this$boxNumber == null ? other$boxNumber != null : !this$boxNumber.equals(other$boxNumber)) {
            return false;
        }
        Object this$fakeCharge = this.getFakeCharge();
        Object other$fakeCharge = other.getFakeCharge();
        if (this$fakeCharge == null ? other$fakeCharge != null : !this$fakeCharge.equals(other$fakeCharge)) {
            return false;
        }
        Object this$insertedAt = this.getInsertedAt();
        Object other$insertedAt = other.getInsertedAt();
        if (this$insertedAt == null ? other$insertedAt != null : !this$insertedAt.equals(other$insertedAt)) {
            return false;
        }
        Object this$downloadInProgress = this.getDownloadInProgress();
        Object other$downloadInProgress = other.getDownloadInProgress();
        if (this$downloadInProgress == null ? other$downloadInProgress != null : !this$downloadInProgress.equals(other$downloadInProgress)) {
            return false;
        }
        Object this$downloadPercent = this.getDownloadPercent();
        Object other$downloadPercent = other.getDownloadPercent();
        if (this$downloadPercent == null ? other$downloadPercent != null : !this$downloadPercent.equals(other$downloadPercent)) {
            return false;
        }
        Object this$assignedAt = this.getAssignedAt();
        Object other$assignedAt = other.getAssignedAt();
        if (this$assignedAt == null ? other$assignedAt != null : !this$assignedAt.equals(other$assignedAt)) {
            return false;
        }
        Object this$ejectedAt = this.getEjectedAt();
        Object other$ejectedAt = other.getEjectedAt();
        if (this$ejectedAt == null ? other$ejectedAt != null : !this$ejectedAt.equals(other$ejectedAt)) {
            return false;
        }
        Object this$chargingTimeError = this.getChargingTimeError();
        Object other$chargingTimeError = other.getChargingTimeError();
        if (this$chargingTimeError == null ? other$chargingTimeError != null : !this$chargingTimeError.equals(other$chargingTimeError)) {
            return false;
        }
        Object this$serviceTimeError = this.getServiceTimeError();
        Object other$serviceTimeError = other.getServiceTimeError();
        if (this$serviceTimeError == null ? other$serviceTimeError != null : !this$serviceTimeError.equals(other$serviceTimeError)) {
            return false;
        }
        // String.equals is exact, so uid or fullUserName values differing only in case or
        // surrounding spaces make the objects unequal.
        Object this$uid = this.getUid();
        Object other$uid = other.getUid();
        if (this$uid == null ? other$uid != null : !this$uid.equals(other$uid)) {
            return false;
        }
        Object this$storagePath = this.getStoragePath();
        Object other$storagePath = other.getStoragePath();
        if (this$storagePath == null ? other$storagePath != null : !this$storagePath.equals(other$storagePath)) {
            return false;
        }
        Object this$fullUserName = this.getFullUserName();
        Object other$fullUserName = other.getFullUserName();
        if (this$fullUserName == null ? other$fullUserName != null : !this$fullUserName.equals(other$fullUserName)) {
            return false;
        }
        return true;
    }

    /**
     * Overridable hook for equals; true for CameraDto and any subclass that does not override it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CameraDto;
    }

    /**
     * Uses the same field order as equals, so equal objects always hash alike. Each step computes
     * result * 59 plus the field's hash, or 43 for null: an id of 2 gives 1 * 59 + 2 = 61 after
     * the first step, since Long.hashCode of a small non-negative value equals the value, while a
     * null id gives 102. Products overflow int after a few fields and wrap without error.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = this.getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $boxNumber = this.getBoxNumber();
        result = result * 59 + ($boxNumber == null ? 43 : $boxNumber.hashCode());
        Object $fakeCharge = this.getFakeCharge();
        result = result * 59 + ($fakeCharge == null ? 43 : $fakeCharge.hashCode());
        Object $insertedAt = this.getInsertedAt();
        result = result * 59 + ($insertedAt == null ? 43 : $insertedAt.hashCode());
        Object $downloadInProgress = this.getDownloadInProgress();
        result = result * 59 + ($downloadInProgress == null ? 43 : $downloadInProgress.hashCode());
        Object $downloadPercent = this.getDownloadPercent();
        result = result * 59 + ($downloadPercent == null ? 43 : $downloadPercent.hashCode());
        Object $assignedAt = this.getAssignedAt();
        result = result * 59 + ($assignedAt == null ? 43 : $assignedAt.hashCode());
        Object $ejectedAt = this.getEjectedAt();
        result = result * 59 + ($ejectedAt == null ? 43 : $ejectedAt.hashCode());
        Object $chargingTimeError = this.getChargingTimeError();
        result = result * 59 + ($chargingTimeError == null ? 43 : $chargingTimeError.hashCode());
        Object $serviceTimeError = this.getServiceTimeError();
        result = result * 59 + ($serviceTimeError == null ? 43 : $serviceTimeError.hashCode());
        // String.hashCode depends only on the characters, so equal text contributes the same
        // amount whatever String instance holds it.
        Object $uid = this.getUid();
        result = result * 59 + ($uid == null ? 43 : $uid.hashCode());
        Object $storagePath = this.getStoragePath();
        result = result * 59 + ($storagePath == null ? 43 : $storagePath.hashCode());
        Object $fullUserName = this.getFullUserName();
        result = result * 59 + ($fullUserName == null ? 43 : $fullUserName.hashCode());
        return result;
    }

    /**
     * Follows declaration order, unlike equals and hashCode, and writes fullUserName and
     * storagePath verbatim, so anything that logs this DTO records those values.
     */
    @Override
    public String toString() {
        return "CameraDto(id=" + this.getId() + ", boxNumber=" + this.getBoxNumber() + ", uid=" + this.getUid() + ", fakeCharge=" + this.getFakeCharge() + ", insertedAt=" + this.getInsertedAt() + ", downloadInProgress=" + this.getDownloadInProgress() + ", downloadPercent=" + this.getDownloadPercent() + ", storagePath=" + this.getStoragePath() + ", assignedAt=" + this.getAssignedAt() + ", ejectedAt=" + this.getEjectedAt() + ", fullUserName=" + this.getFullUserName() + ", chargingTimeError=" + this.getChargingTimeError() + ", serviceTimeError=" + this.getServiceTimeError() + ")";
    }
}
