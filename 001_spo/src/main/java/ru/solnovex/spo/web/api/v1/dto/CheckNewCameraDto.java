/*
 * Groups a camera driver and its slot with a shared, mutable holder for the latest drive error.
 */
package ru.solnovex.spo.web.api.v1.dto;

import java.util.concurrent.atomic.AtomicReference;

import ru.solnovex.spo.camera.IUsbCameraDriver;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.enums.DriveError;

public record CheckNewCameraDto(AtomicReference<DriveError> lastError,  IUsbCameraDriver driver,Slot slot) {
}
