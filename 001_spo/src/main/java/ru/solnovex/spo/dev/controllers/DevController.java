/*
 * Exposes a read-only debugging endpoint that returns the current map of camera sources to cameras
 * held by the camera control service. The service arrives through the constructor, and a GET
 * request simply delegates to it and wraps the result in a 200 response.
 */
package ru.solnovex.spo.dev.controllers;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.primitives.UsbCameraSource;

/**
 * API для отладки
 */
@RestController
@RequestMapping("/spo-web/api/v1/dev")
public class DevController {
  private static final Logger log = LoggerFactory.getLogger(DevController.class);

  private final CameraControlService cameraControlService;

  @GetMapping
  public ResponseEntity<Map<UsbCameraSource, UsbCamera>> getCache() {
    log.info("Into getCache()");
    // Even an empty map still yields a 200 response.
    return ResponseEntity.ok(this.cameraControlService.getUsbCameras());
  }

  public DevController(final CameraControlService cameraControlService) {
      this.cameraControlService = cameraControlService;
  }
}
