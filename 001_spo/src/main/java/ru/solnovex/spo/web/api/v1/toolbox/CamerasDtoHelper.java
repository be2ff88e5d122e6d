/*
 * Turns USB camera, slot and user data into API response objects. Both take responses identify a
 * camera by its record id and by the box found from its USB source, and the ordinary take response
 * also adds the owner's full name. The state summary combines counts from the camera and slot
 * services into one object.
 */
package ru.solnovex.spo.web.api.v1.toolbox;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.SlotControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.services.BoxBean;
import ru.solnovex.spo.web.api.v1.dto.CamerasStateDto;
import ru.solnovex.spo.web.api.v1.dto.responses.CameraTakeForSwitchingToTransportModeResponseDto;
import ru.solnovex.spo.web.api.v1.dto.responses.CameraTakeResponseDto;
import ru.solnovex.spo.web.api.v1.ui.text.DefaultUserNameCreator;

@Component
@AllArgsConstructor
public class CamerasDtoHelper {
    private final BoxBean boxBean;
    private final SlotControlService slotControlService;
    private final UserControlService userControlService;
    private final CameraControlService cameraControlService;
    private final DefaultUserNameCreator defaultUserNameCreator;

    /**
     * The camera's user id is resolved through the user service first, so the full name is built
     * from the stored user record.
     */
    public CameraTakeResponseDto makeCameraTakeResponse(UsbCamera camera) {
        User cameraUser = userControlService.findById(camera.getCamera().getUserId());
        return new CameraTakeResponseDto()
                .setId(camera.getCamera().getId())
                .setBoxNumber(boxBean.findCameraBox(camera.getUsbSource()).getBoxNumber())
                .setFullUserName(defaultUserNameCreator.makeFullUserName(cameraUser));
    }

    public CameraTakeForSwitchingToTransportModeResponseDto makeCameraTakeForSwitchingToTransportModeResponse(UsbCamera camera) {
        return new CameraTakeForSwitchingToTransportModeResponseDto()
                .setId(camera.getCamera().getId())
                .setBoxNumber(boxBean.findCameraBox(camera.getUsbSource()).getBoxNumber());
    }

    /**
     * Slots are counted as the total number of cameras and the current USB cameras as the inserted
     * ones; the values are copied into one list, so the ready count and the inserted size come
     * from the same snapshot.
     */
    public CamerasStateDto makeCamerasStatesDto() {
        List<UsbCamera> insertedCameras = new ArrayList<>(cameraControlService.getUsbCameras().values());
        Integer readyCameras = cameraControlService.countReadyCameras(insertedCameras);
        Integer numberOfCameras = slotControlService.countSlots();
        return new CamerasStateDto()
                .setCameras(numberOfCameras)
                .setAssignedCameras(cameraControlService.countAssignedCameras())
                .setReadyCameras(readyCameras)
                .setNotReadyCameras(insertedCameras.size() - readyCameras)
                .setEjectedCameras(numberOfCameras - insertedCameras.size())
                .setChargeErrorCameras(cameraControlService.countChargingErrorCameras())
                .setTransportModeCameras(cameraControlService.countCamerasInTransportMode());
    }
}
