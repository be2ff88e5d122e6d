package ru.solnovex.spo.enums;

import java.util.Objects;

import ru.solnovex.spo.exceptions.RoleNotFoundException;

/**
 * Представляет роли пользователя.
 * <p>Каждая роль имеет уникальный id и имя.</p>
 */
public enum Roles {
    /**
     * Администратор.
     */
    ADMINISTRATOR(1L, "Администратор"),
    /**
     * Аналитик.
     */
    ANALYST(2L, "Аналитик"),
    /**
     * Оператор.
     */
    OPERATOR(3L, "Оператор"),
    /**
     * Пользователь.
     */
    CAMERA_USER(4L, "Пользователь"),
    /**
     * Старший аналитик.
     */
    SENIOR_ANALYST(5L, "Старший аналитик");

    /**
     * id роли.
     */
    private final Long id;
    /**
     * Имя роли.
     */
    private final String name;

    /**
     * Конструктор роли пользователя.
     *
     * @param id   - id роли;
     * @param name - имя роли на русском языке.
     */
    Roles(final Long id, final String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Находит роль пользователя по запросу строки.
     *
     * @param name - название роли, должно быть написанно полностью, правильно и кириллицей.
     * @return - найденная роль.
     * @throws RoleNotFoundException - если цикл не нашел нужную роль.
     */
    public static Roles fromString(String name) {
        for (Roles role : Roles.values()) {
            if (role.getName().equals(name)) {
                return role;
            }
        }
        throw new RoleNotFoundException(name);
    }

    /**
     * Находит имя роли в {@link Roles} по его ключу.
     *
     * @param id - ID роли пользователя.
     * @return - имя роли.
     * @throws RoleNotFoundException - если цикл не нашел нужную роль.
     */
    public static String getRoleNameById(Long id) {
        for (Roles role : Roles.values()) {
            if (Objects.equals(role.getId(), id)) {
                return role.getName();
            }
        }
        throw new RoleNotFoundException();
    }

    /**
     * Находит роль в {@link Roles} по его ключу.
     *
     * @param id - ID роли пользователя.
     * @return - найденная роль.
     * @throws RoleNotFoundException - если цикл не нашел нужную роль.
     */
    public static Roles findRole(Long id) {
        for (Roles role : Roles.values()) {
            if (Objects.equals(role.getId(), id)) {
                return role;
            }
        }
        throw new RoleNotFoundException(id);
    }

    /**
     * Возвращает ID роли пользователя.
     *
     * @return - возвращает ID роли.
     */
    public Long getId() {
        return id;
    }

    /**
     * Возвращает имя роли.
     *
     * @return - возвращает имя роли.
     */
    public String getName() {
        return name;
    }
}
