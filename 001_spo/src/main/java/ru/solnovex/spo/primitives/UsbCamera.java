/*
 * Mutable state of one USB-connected camera, tied to the UsbCameraSource it was found on and, once
 * mounted, to its USBStorageDevice. Callers start a storage-mode switch with switchToStorageMode,
 * poll isModeIsTimedOut, and end it with clearModeSwitch. These three methods lock the insertedAt
 * Date, so the switching flag, start time and timeout change together. The failed-initialization
 * counter and the invalid-target flag are atomics and are used without that lock. Setters are
 * chained and return the instance.
 */
package ru.solnovex.spo.primitives;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.enums.CameraModel;
import ru.solnovex.spo.toolbox.Utils;
import ru.solnovex.spo.usb.detectors.main.USBStorageDevice;

@Getter
@Setter
@Accessors(chain = true)
public class UsbCamera {
    private String uid = null;
    private boolean valid = false;
    private boolean storageMode = false;
    /**
     * Has no setter, so only the three locked mode methods change it, keeping it consistent with
     * modeTs.
     */
    @Setter(AccessLevel.NONE)
    private boolean switchingToStorageMode = false;
    private int charge = 0;

    // Дата вставки в слот
    private Date insertedAt = new Date();

    // Время переключения в режим получения информации или хранилища
    @Setter(AccessLevel.NONE)
    private Date modeTs = null;

    private DownloadInfo downloadInfo = null;

    private Camera camera = null;
    private boolean freshInserted = false;
    private boolean unauthorizedEject = false;

    private CameraModel cameraModel = CameraModel.CM_UNKNOWN;

    private int error = 0;
    
    /**
     * Seconds allowed for the current switch; set when switchToStorageMode starts a switch and
     * read by isModeIsTimedOut.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private long maxModeTimeout = 15; // секунд


    private boolean forced = false;
    private boolean switchingToTransportMode = false;
    private boolean preparedForService = false;


    private UsbCameraSource usbSource = null;
    private USBStorageDevice storage = null;
    private boolean possiblyRemoved = false;

    /**
     * Atomic so that increments from different threads are not lost; it is read, reset and
     * incremented only through the methods below.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private AtomicInteger failedInitializationCounter = new AtomicInteger(0);

    @Setter(AccessLevel.NONE)
    private AtomicBoolean invalidTargetToRegister = new AtomicBoolean(false);

    public UsbCamera(UsbCameraSource usbSource) {
        this.usbSource = usbSource;
    }

    public boolean isInvalidTargetToRegister() {
        return invalidTargetToRegister.get();
    }

    public void setInvalidTargetToRegister(boolean b) {
        this.invalidTargetToRegister.set(b);
    }

    public void resetFailedInitializationCounter() {
        this.failedInitializationCounter.set(0);
    }

    public int getFailedInitializationCounter() {
        return this.failedInitializationCounter.get();
    }

    public void incrementFailedInitializationCounter() {
        this.failedInitializationCounter.getAndIncrement();
    }

    public void switchToStorageMode(long timeout) {
        // The check and the three writes run under one lock, so two callers cannot both start a
        // switch; a call made while a switch is running keeps the first timeout and start time.
        synchronized (insertedAt) {
            if (switchingToStorageMode) return;
            this.maxModeTimeout = timeout;
            this.switchingToStorageMode = true;
            this.modeTs = new Date();
        }
    }

    public boolean isModeIsTimedOut() {
        synchronized (insertedAt) {
            if (!this.switchingToStorageMode) {
                return false;
            }

            // The comparison is strictly greater than the timeout, so the limit second itself
            // still counts as in time.
            return (Utils.secondsBetween(this.modeTs, new Date()) > maxModeTimeout);
        }
    }

    /**
     * Clearing both the flag and the start time lets the next switchToStorageMode begin a new
     * switch.
     */
    public void clearModeSwitch() {
        synchronized (insertedAt) {
            this.switchingToStorageMode = false;
            this.modeTs = null;
        }
    }
    
    /**
     * Returns null until a storage device is attached, and otherwise the absolute path of its root
     * directory.
     */
    public String getStoragePath(){
        return null == storage ? null : storage.getRootDirectory().getAbsolutePath();
    }

    @Override
    public String toString() {
        return "UsbCamera{uid=" + uid + ", valid=" + valid + ", freshInserted=" + freshInserted + ", storageMode="
                + storageMode + ", switchingToStorageMode=" + switchingToStorageMode + ", insertedAt=" + insertedAt
                + ", modeTs=" + modeTs + ", downloadInfo=" + downloadInfo + ", camera=" + camera
                + ", unauthorizedEject=" + unauthorizedEject + ", cameraModel=" + cameraModel + ", error=" + error
                + ", usbSource=" + usbSource + ", storage=" + storage + "}";
    }
}
