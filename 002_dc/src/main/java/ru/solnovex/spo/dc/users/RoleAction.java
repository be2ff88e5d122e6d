/*
 * Lists web application permissions, each paired with a Russian human-readable description that
 * getDescpription returns unchanged. Roles groups these constants into per-role permission lists.
 */
package ru.solnovex.spo.dc.users;

/**
 * List of web application actions
 */
public enum RoleAction {
    TERMINALS("Доступ к терминалам"),
    SETTINGS("Доступ к настройкам ЦОД"),
    ARCHIVES("Доступ к архивам видеофайлов на ЦОД и терминалах"),
    ARCHIVE_LIST_ONLY("Доступ к архивам конкретных терминалов, групп терминалов, архивам в СХД"),
    REDIRECT_BUTTON("Доступ к терминалам по переходу на другую веб страницу"),
    REPORTS("Доступ к отчётам по работе терминалов"),
    USERS("Доступ к информации пользователей"),
    EVENTS("Доступ к ленте событий")
    ;

    private final String descpription;

    public String getDescpription() {
        return descpription;
    }

    RoleAction(final String descpription) {
        this.descpription = descpription;
    }
}
