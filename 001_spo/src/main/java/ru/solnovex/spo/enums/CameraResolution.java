package ru.solnovex.spo.enums;

/**
 * Разрешения камер.
 */
public enum CameraResolution {
    /**
     * 848x480-30P.
     */
    CR_848x480_30P("848x480_30P"),
    /**
     * 800x480-30P.
     */
    CR_800x480_30P("800x480_30P"),
    /**
     * 1280x720-30P.
     */
    CR_1280x720_30P("1280x720_30P"),
    /**
     * 1280x720-60P.
     */
    CR_1280x720_60P("1280x720_60P"),
    /**
     * 1920x1080-45P.
     */
    CR_1920x1080_45P("1920x1080_45P"),
    /**
     * 1920x1080-30P.
     */
    CR_1920x1080_30P("1920x1080_30P"),
    /**
     * 2304x1296-30P.
     */
    CR_2304x1296_30P("2304x1296_30P"),
    /**
     * 2560x1080-30P.
     */
    CR_2560x1080_30P("2560x1080_30P"),
    /**
     * 2560x1440-30P.
     */
    CR_2560x1440_30P("2560x1440_30P");

    /**
     * Название разрешения камер.
     */
    private final String name;

    /**
     * Возвращает разрешение на основе строки.
     * @param name - разрешение.
     * @return - метод возвращает разрешение.
     */
    public static CameraResolution getByName(String name) {
        for (CameraResolution cr : CameraResolution.values()) {
            if (cr.getName().equals(name)) {
                return cr;
            }
        }
        return CR_848x480_30P;
    }

    /**
     * Конструктор разрешения камеры.
     *
     * @param name - Название разрешения камеры.
     */
    CameraResolution(final String name) {
        this.name = name;
    }

    /**
     * Возвращает название разрешения для камеры.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
