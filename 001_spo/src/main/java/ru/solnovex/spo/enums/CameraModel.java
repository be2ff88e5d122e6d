package ru.solnovex.spo.enums;

/**
 * Модели камер.
 */
public enum CameraModel {
    /**
     * Неизвестно.
     */
    CM_UNKNOWN(0, "UNKNOWN"),
    /**
     * Камера 7412.
     */
    CM_7412(1, "7412"),
    /**
     * Камера 7411.
     */
    CM_7411(2, "7411"),
    /**
     * Камера 7410.
     */
    CM_7410(3, "7410"),
    /**
     * Камера 7412-02.
     */
    CM_7412V2(4, "7412-02");

    /**
     * Код модели камеры.
     */
    final private int code;
    /**
     * Название модели камеры.
     */
    final private String name;

    /**
     * Метод возвращает модель камеры по коду.
     * @param code - код модели камеры.
     * @return - модель камеры.
     */
    public static CameraModel find(int code) {
        for (CameraModel cameraModel : CameraModel.values()) {
            if (cameraModel.getCode() == code) {
                return cameraModel;
            }
        }
        return CM_UNKNOWN;
    }

    /**
     * Метод возвращает модель камеры по строке.
     * @param name - название камеры.
     * @return - модель камеры.
     */
    public static CameraModel find(String name) {
        for (CameraModel cameraModel : CameraModel.values()) {
            if (cameraModel.getName().equals(name)) {
                return cameraModel;
            }
        }
        return CM_UNKNOWN;
    }

    /**
     * Конструктор модели камеры.
     * @param code - код модели камеры.
     * @param name - название модели камеры.
     */
    CameraModel(final int code, final String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Метод возвращает код модели в виде числа. К примеру "7410" key = "3".
     * @return - код модели камеры.
     */
    public int getCode() {
        return code;
    }

    /**
     * Метод возвращает имя модели камеры к примеру "7412".
     * @return - имя модели камеры.
     */
    public String getName() {
        return name;
    }
}
