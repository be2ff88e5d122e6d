package ru.solnovex.spo.config;

/**
 * Постоянные параметры узла.
 */
public class StaticConfig {
    /** Таймаут снимка обстановки, с. */
    public static Long ENV_SHOT_TIMEOUT = 30L;
    /** Число файлов за один проход импорта GPS. */
    public static int IMPORT_FILE_BATCH_SIZE = 100;
    /** Число камер, выгружаемых параллельно. */
    public static Integer IMPORT_CAMERA_BATCH_SIZE = 4;
    /** Радиус поиска по координатам, м. */
    public static double SEARCH_RADIUS = 100;
    /** Время прогрева при старте, с. */
    public static Long WARMUP_TIME = 60L;
    /** Пауза между командами камере, мс. */
    public static int CAMERA_COMMAND_PAUSE = 100;
    /** Пауза при переключении режима камеры, мс. */
    public static int CAMERA_SWITCH_PAUSE = 1000;
    /** Наибольшее время смены режима камеры, с. */
    public static Long CAMERA_MAX_MODE_TIMEOUT = 15L;
    /** Пауза перед инициализацией камеры, мс. */
    public static Long CAMERA_INIT_PAUSE = 1000L;
    public static boolean CAMERA_ALLOW_SETUP = true;
    public static boolean CAMERA_ONLY_STORAGE = false;
    public static boolean CAMERA_SETTINGS_LOOP_ENABLED = false;
}
