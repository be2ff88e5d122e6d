package ru.solnovex.spo.usb.detectors.main;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Подключённый USB-накопитель (поля как в net.samuelcampos.usbdrivedetector.USBStorageDevice):
 * deviceName - метка тома, device - устройство ("/dev/sdb1").
 */
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class USBStorageDevice {
    private final File rootDirectory;
    private final String deviceName;
    private final String device;
    private final String uuid;
}
