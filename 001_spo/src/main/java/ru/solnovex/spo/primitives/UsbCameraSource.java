package ru.solnovex.spo.primitives;

import org.usb4java.Device;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * USB-порт камеры: номер слота (0 - порт не зарегистрирован), шина, порт, путь "bus-p1-p2".
 * Ключ карт камер/слотов: device в равенство не входит (у одного порта в режиме команд
 * и в режиме накопителя разные Device).
 */
@Getter
@EqualsAndHashCode
@ToString
public class UsbCameraSource {
    private final long id;
    private final int bus;
    private final int port;
    private final String path;

    @Setter
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Device device;

    public UsbCameraSource(long id, int bus, int port, String path) {
        this(id, bus, port, path, null);
    }

    public UsbCameraSource(long slotNumber, int bus, int port, String path, Device device) {
        this.id = slotNumber;
        this.bus = bus;
        this.port = port;
        this.path = path;
        this.device = device;
    }
}
