/*
 * Carries a snapshot of calibration progress for the v1 web API as seven nullable boxed values,
 * with Swagger Schema annotations documenting each property. Callers build it through setters that
 * return the same instance, so a whole snapshot fits in one chained expression, and read it back
 * through plain getters. equals, hashCode and toString all read the fields through those getters
 * in declaration order, so a new field has to be added to all three for them to stay in step.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Дескриптор описания калибровки")
public class CalibrationDto {

    @Schema(description = "Статус калибровки", example = "false")
    private Boolean inProgress;

    /**
     * slotInBoxCount, nextNumber and nextNumberInBox are stored independently: nothing here
     * derives one from another or checks that nextNumberInBox stays within slotInBoxCount, so
     * whoever fills the DTO keeps them consistent.
     */
    @Schema(description = "Суммарное количество слотов в ящике")
    private Integer slotInBoxCount;

    @Schema(description = "Номер калибруемого ящика")
    private Integer nextBoxNumber;

    @Schema(description = "Номер калибруемого слота")
    private Integer nextNumber;

    @Schema(description = "Номер калибруемого слота в ящике")
    private Integer nextNumberInBox;

    @Schema(description = "Суммарное количество ящиков")
    private Integer totalBoxCount;

    @Schema(description = "Суммарное количество видеорегистраторов")
    private Integer totalCameraCount;

    /**
     * Getters return the stored reference unchanged, which is null for any property never set, so
     * a caller unboxing into int or boolean gets a NullPointerException on an unset field.
     */
    public Boolean getInProgress() {
        return inProgress;
    }

    public Integer getSlotInBoxCount() {
        return slotInBoxCount;
    }

    public Integer getNextBoxNumber() {
        return nextBoxNumber;
    }

    public Integer getNextNumber() {
        return nextNumber;
    }

    public Integer getNextNumberInBox() {
        return nextNumberInBox;
    }

    public Integer getTotalBoxCount() {
        return totalBoxCount;
    }

    public Integer getTotalCameraCount() {
        return totalCameraCount;
    }

    /**
     * Each setter assigns and returns this, allowing chains such as new
     * CalibrationDto().setInProgress(true).setTotalBoxCount(4); passing null clears the value.
     */
    public CalibrationDto setInProgress(final Boolean inProgress) {
        this.inProgress = inProgress;
        return this;
    }

    public CalibrationDto setSlotInBoxCount(final Integer slotInBoxCount) {
        this.slotInBoxCount = slotInBoxCount;
        return this;
    }

    public CalibrationDto setNextBoxNumber(final Integer nextBoxNumber) {
        this.nextBoxNumber = nextBoxNumber;
        return this;
    }

    public CalibrationDto setNextNumber(final Integer nextNumber) {
        this.nextNumber = nextNumber;
        return this;
    }

    public CalibrationDto setNextNumberInBox(final Integer nextNumberInBox) {
        this.nextNumberInBox = nextNumberInBox;
        return this;
    }

    public CalibrationDto setTotalBoxCount(final Integer totalBoxCount) {
        this.totalBoxCount = totalBoxCount;
        return this;
    }

    public CalibrationDto setTotalCameraCount(final Integer totalCameraCount) {
        this.totalCameraCount = totalCameraCount;
        return this;
    }

    /**
     * Compares field by field and returns false at the first mismatch; a field matches when both
     * sides are null or when equals on the boxed values holds, so two separately boxed Integer
     * 1000 values still match although they are distinct objects.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CalibrationDto other)) {
            return false;
        }
        // Lets the other object veto the comparison, so a subclass that overrides canEqual to
        // require its own type keeps equals symmetric instead of matching a plain CalibrationDto
        // in one direction only.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$inProgress = this.getInProgress();
        Object other$inProgress = other.getInProgress();
        if (this$inProgress == null ? other$inProgress != null : !this$inProgress.equals(other$inProgress)) {
            return false;
        }
        Object this$slotInBoxCount = this.getSlotInBoxCount();
        Object other$slotInBoxCount = other.getSlotInBoxCount();
        if (this$slotInBoxCount == null ? other$slotInBoxCount != null : !this$slotInBoxCount.equals(other$slotInBoxCount)) {
            return false;
        }
        Object this$nextBoxNumber = this.getNextBoxNumber();
        Object other$nextBoxNumber = other.getNextBoxNumber();
        if (this$nextBoxNumber == null ? other$nextBoxNumber != null : !this$nextBoxNumber.equals(other$nextBoxNumber)) {
            return false;
        }
        Object this$nextNumber = this.getNextNumber();
        Object other$nextNumber = other.getNextNumber();
        if (this$nextNumber == null ? other$nextNumber != null : !this$nextNumber.equals(other$nextNumber)) {
            return false;
        }
        Object this$nextNumberInBox = this.getNextNumberInBox();
        Object other$nextNumberInBox = other.getNextNumberInBox();
        if (this$nextNumberInBox == null ? other$nextNumberInBox != null : !this$nextNumberInBox.equals(other$nextNumberInBox)) {
            return false;
        }
        Object this$totalBoxCount = this.getTotalBoxCount();
        Object other$totalBoxCount = other.getTotalBoxCount();
        if (this$totalBoxCount == null ? other$totalBoxCount != null : !this$totalBoxCount.equals(other$totalBoxCount)) {
            return false;
        }
        Object this$totalCameraCount = this.getTotalCameraCount();
        Object other$totalCameraCount = other.getTotalCameraCount();
        if (this$totalCameraCount == null ? other$totalCameraCount != null : !this$totalCameraCount.equals(other$totalCameraCount)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CalibrationDto;
    }

    /**
     * Folds each field in as result * 59 plus its hash, with 43 for null, in the same order as
     * equals, so equal objects hash alike. With inProgress null the first step gives 1 * 59 + 43 =
     * 102; with inProgress true it gives 59 + 1231 = 1290, since Boolean.TRUE.hashCode() is 1231.
     * Later steps overflow int and wrap around without error.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $inProgress = this.getInProgress();
        result = result * 59 + ($inProgress == null ? 43 : $inProgress.hashCode());
        Object $slotInBoxCount = this.getSlotInBoxCount();
        result = result * 59 + ($slotInBoxCount == null ? 43 : $slotInBoxCount.hashCode());
        Object $nextBoxNumber = this.getNextBoxNumber();
        result = result * 59 + ($nextBoxNumber == null ? 43 : $nextBoxNumber.hashCode());
        Object $nextNumber = this.getNextNumber();
        result = result * 59 + ($nextNumber == null ? 43 : $nextNumber.hashCode());
        Object $nextNumberInBox = this.getNextNumberInBox();
        result = result * 59 + ($nextNumberInBox == null ? 43 : $nextNumberInBox.hashCode());
        Object $totalBoxCount = this.getTotalBoxCount();
        result = result * 59 + ($totalBoxCount == null ? 43 : $totalBoxCount.hashCode());
        Object $totalCameraCount = this.getTotalCameraCount();
        result = result * 59 + ($totalCameraCount == null ? 43 : $totalCameraCount.hashCode());
        return result;
    }

    /**
     * Unset fields appear as the text null, because string concatenation converts a null reference
     * that way instead of throwing.
     */
    @Override
    public String toString() {
        return "CalibrationDto(inProgress=" + this.getInProgress() + ", slotInBoxCount=" + this.getSlotInBoxCount() + ", nextBoxNumber=" + this.getNextBoxNumber() + ", nextNumber=" + this.getNextNumber() + ", nextNumberInBox=" + this.getNextNumberInBox() + ", totalBoxCount=" + this.getTotalBoxCount() + ", totalCameraCount=" + this.getTotalCameraCount() + ")";
    }
}
