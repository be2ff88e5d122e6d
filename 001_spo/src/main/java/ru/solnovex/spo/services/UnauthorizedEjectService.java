/*
 * Keeps at most one unauthorized-eject record per slot through UnauthorizedEjectControlService and
 * drives the alert sound from those records. rememberUnauthorizedCameraEject records that a known
 * camera was pulled out and starts the alert. replaceEject reconciles records when a camera shows
 * up in a slot, and may move the displaced record to an empty, enabled slot. clearEjects, delete
 * and clearRattleEject remove records, and stopAlert silences the sound once the store is empty.
 */
package ru.solnovex.spo.services;

import java.sql.Timestamp;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Slot;
import ru.solnovex.spo.crm.model.UnauthorizedEject;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.crm.service.UnauthorizedEjectControlService;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.primitives.CamerasData;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;
import ru.solnovex.spo.system.StatusHolder;

@Slf4j
@Component
@RequiredArgsConstructor
public class UnauthorizedEjectService {
    private final StatusHolder statusHolder;
    private final  EventsFactory eventsFactory;
    private final AlertSoundService alertSoundBean;
    private final SlotControlService slotControlService;
    private final CameraControlService cameraControlService;
    private final UnauthorizedEjectControlService unauthorizedEjectControlService;

    /**
     * The slot comes from the stored Camera found by the USB camera's UID, not from the
     * UsbCamera's own source.
     */
    public void rememberUnauthorizedCameraEject(UsbCamera c) {
        final Camera camera = c.getCamera();

        // A camera with no Camera object gets no record and no alert.
        if (checkIsCameraNull(camera)) {
            return;
        }

        // Ejects during calibration are ignored entirely, including the sound.
        if (checkIsCalibrationInProgress()) {
            return;
        }

        final Camera ejectedCamera = cameraControlService.findByUid(c.getUid());

        if (checkIsCameraNull(ejectedCamera)) {
            return;
        }

        // получаем id слота, из которого произошло извлечение, по id камеры
        long slotNumber = ejectedCamera.getSlotId();

        // предварительно получаем из БД текущий слот и извлечение в этом слоте
        Slot slot = slotControlService.findBySlotNumber(slotNumber);
        UnauthorizedEject currentEjectInSlot = unauthorizedEjectControlService.findBySlotNumber(slotNumber);

        // An existing record for this slot is left untouched; addEject either moves the camera's
        // own earlier record to this slot or creates a new one stamped with the current time.
        if (null != slot && null == currentEjectInSlot) {
            addEject(ejectedCamera, slot);
        }

        // The alert plays whenever the earlier checks pass, even when no record was written here.
        alertSoundBean.playSoundAlert();
    }

    /**
     * Synchronized so overlapping calls on this bean cannot interleave their find, delete and save
     * steps on the same records.
     */
    public synchronized void replaceEject(Camera cam, Slot slot, CamerasData camerasData) {
        // Ищем извлечение в этом слоте

        UnauthorizedEject slotEject = unauthorizedEjectControlService.findBySlotNumber(slot.getSlotNumber());

        // The same camera reappearing in its recorded slot changes nothing.
        if (null != slotEject && Objects.equals(cam.getId(), slotEject.getCameraId())) {
            // Произошел статус реконнект, но запись не изменилась
            return;
        }

        // The slot is occupied again, so any other camera's record for it is removed first.
        clearUnauthorizedCameraEject(slotEject);

        // камера могла выньят из другого слота?
        if (cam.getId() != null) {
            // ищем извлечение этой камеры
            final UnauthorizedEject cameraEject = unauthorizedEjectControlService.findByCameraId(cam.getId());
            // A record this camera had in another slot is repointed to the current slot, unless
            // the slot is disabled.
            if (null != cameraEject && !slot.isDisabled()) {
                cameraEject.setSlotId(slot.getSlotNumber());
                unauthorizedEjectControlService.save(cameraEject);
            }
        }

        // Если ранее память была извлечена
        if (null != slotEject) {
            // The removed record is re-created in the first enabled slot that has no known camera
            // and no record, keeping its camera id and timestamp; e.g. slots 1–3, known sources
            // {1,2}, no records → slot 3 gets it.
            Set<Long> sourcesIds = getSourcesIds(camerasData);
            for (final Long slotNumber : slotControlService.getSlotNumbers()) {
                if (sourcesIds.contains(slotNumber)) {
                    continue;
                }

                if (null != unauthorizedEjectControlService.findBySlotNumber(slotNumber)) {
                    continue;
                }

                if (slotControlService.findBySlotNumber(slotNumber).isDisabled()) {
                    continue;
                }
                UnauthorizedEject newEject = new UnauthorizedEject();
                newEject.setSlotId(slotNumber);
                newEject.setCameraId(slotEject.getCameraId());
                newEject.setTs(slotEject.getTs());
                unauthorizedEjectControlService.save(newEject);
                alertSoundBean.playSoundAlert();
                // Returns after the first match, so at most one record is re-created.
                return;
            }
        }
    }

    /**
     * Source ids are compared with slot numbers by the caller, so each source id stands for a slot
     * number.
     */
    private Set<Long> getSourcesIds(CamerasData camerasData) {
        // Нижеследующий отчаянный код призван забраться в мапу соотношения источник->камера
        // для получения номеров слотов всех известных в данный момент работающих камер и получить
        // тем самым оставшийся "неизвестный" слот.
        Set<Long> sourceIds = camerasData.getAllCameras().keySet().stream().map(UsbCameraSource::getId).collect(Collectors.toSet());
        sourceIds.addAll(camerasData.getInserted()
                .stream()
                .map(usbCamera -> usbCamera.getUsbSource()
                        .getId())
                .toList()
        );
        return sourceIds;
    }

    public void clearEjects(UsbCamera usbCamera) {
        // Only storage-mode cameras clear records: the one for the source's slot and the one for
        // the camera's id.
        if (usbCamera.isStorageMode()) {
            UnauthorizedEject eject = unauthorizedEjectControlService.findBySlotNumber(usbCamera.getUsbSource().getId());
            unauthorizedEjectControlService.delete(eject);

            if (usbCamera.getCamera() != null) {
                eject = unauthorizedEjectControlService.findByCameraId(usbCamera.getCamera().getId());
                unauthorizedEjectControlService.delete(eject);
            }
        }

        // The alert check runs even when nothing was deleted.
        stopAlert();
    }

    public void delete(Long slotNumber) {
        UnauthorizedEject eject = unauthorizedEjectControlService.findBySlotNumber(slotNumber);

        if (null != eject) {
            unauthorizedEjectControlService.delete(eject);

            // The event carries the Camera looked up by the deleted record's camera id; no event
            // is sent when the slot had no record.
            eventsFactory.createEvent(Events.DELETE_UNAUTHORIZED_EJECT,
                    cameraControlService.findById(eject.getCameraId()));
        }

        stopAlert();
    }

    /**
     * Same deletion as delete but without the event.
     */
    public void clearRattleEject(Long slotNumber) {
        final UnauthorizedEject eject = unauthorizedEjectControlService.findBySlotNumber(slotNumber);
        if (null != eject) {
            unauthorizedEjectControlService.delete(eject);
        }
        stopAlert();
    }

    private void clearUnauthorizedCameraEject(UnauthorizedEject slotEject) {
        if (null != slotEject) {
            unauthorizedEjectControlService.delete(slotEject);
        }
    }

    private boolean checkIsCameraNull(Camera camera) {
        if (null == camera) {
            return true;
        }
        return false;
    }

    private boolean checkIsCalibrationInProgress() {
        if (statusHolder.getSystemStatus() == SystemStatus.CALIBRATION) {
            return true;
        }
        return false;
    }

    private void addEject(Camera camera, Slot slot) {
        UnauthorizedEject eject = unauthorizedEjectControlService.findByCameraId(camera.getId());
        if (eject == null) {
            eject = new UnauthorizedEject();
            eject.setTs(new Timestamp(System.currentTimeMillis()));
            eject.setCameraId(camera.getId());
        }
        eject.setSlotId(slot.getSlotNumber());
        unauthorizedEjectControlService.save(eject);
    }

    /**
     * The sound keeps playing while any record remains in any slot.
     */
    private void stopAlert() {
        if (0L == unauthorizedEjectControlService.count()) {
            alertSoundBean.stop();
        }
    }
}
