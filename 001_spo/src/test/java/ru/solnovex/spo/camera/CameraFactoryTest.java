/*
 * Checks that CameraFactory maps USB camera drivers to their models and keeps their ids intact,
 * and that it finds the recordings folder and reads GPS tracks without failing on missing files.
 */
package ru.solnovex.spo.camera;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.solnovex.spo.camera.Model7410.UsbCameraDriver7410;
import ru.solnovex.spo.camera.Model7411.UsbCameraDriver7411;
import ru.solnovex.spo.camera.Model7412_02.UsbCameraDriver7412v2;
import ru.solnovex.spo.enums.CameraModel;
import ru.solnovex.spo.enums.DriveError;
import ru.solnovex.spo.primitives.UsbCameraSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CameraFactoryTest {

    /**
     * Built with a null argument, so every factory call below must work without whatever the
     * constructor takes.
     */
    private final CameraFactory factory = new CameraFactory(null);
    /**
     * The one source shared by the factory lookup and all three driver constructors.
     */
    private final UsbCameraSource source = new UsbCameraSource(1, 1, 2, "1-2");

    @Test
    void modelsDriversAndIdsAgree() {
        AtomicReference<DriveError> error = new AtomicReference<>();
        // With null inputs no driver comes back, yet the error holder must still be set to
        // ERR_NONE rather than left null: a Java switch on a null enum throws
        // NullPointerException.
        assertNull(factory.getDriver(null, null, source, 0, 0, error));
        assertEquals(DriveError.ERR_NONE, error.get(), "callers switch on the error");

        assertEquals(CameraModel.CM_7412V2, factory.getModel(new UsbCameraDriver7412v2(null, null, source, 0, 0, 0)));
        IUsbCameraDriver d7411 = new UsbCameraDriver7411(null, null, source, 0, 0, 0);
        assertEquals(CameraModel.CM_7411, factory.getModel(d7411));
        for (IUsbCameraDriver drv : new IUsbCameraDriver[]{d7411, new UsbCameraDriver7410(null, null, source, 0, 0, 0)}) {
            // For the 7411 and 7410 drivers, the generated camera uid has the same length as the
            // default id, so no part of it is cut off.
            assertEquals(drv.getDefaultId().length(), drv.getUidGenerator().generateCameraUid().length(),
                    "the camera keeps the whole registered id");
        }
    }

    @Test
    void recordingsFolderAndTracks(@TempDir Path card) throws Exception {
        // Without a DCIM folder the card root itself is returned; once DCIM exists, that folder is
        // returned instead.
        assertEquals(card, factory.resolvePath(null, card));
        Files.createDirectory(card.resolve("DCIM"));
        assertEquals(card.resolve("DCIM"), factory.resolvePath(null, card));

        // This file is never created, so both the plain "7411" model string and the 7412v2 model
        // name must give an empty track list rather than an exception.
        Path gps = card.resolve("missing.gps");
        assertTrue(factory.readTrackPoints(gps, "7411").isEmpty());
        assertTrue(factory.readTrackPoints(gps, CameraModel.CM_7412V2.getName()).isEmpty());
    }
}
