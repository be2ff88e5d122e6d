/*
 * Lists event categories as plain constants with no attached data or behaviour.
 */
package ru.solnovex.spo.events;

public enum EventType {
    CALIBRATION,
    CAM_FILE,
    CAMERA,
    ENV_SHOT,
    LOCKS,
    USB_CAMERA,
    USER,
    STORAGE,
    SYSTEM
}
