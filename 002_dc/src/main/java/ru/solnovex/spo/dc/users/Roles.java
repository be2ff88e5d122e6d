/*
 * Defines the fixed user roles, each with a numeric id, a Russian display name and the RoleAction
 * permissions it grants. Lookups by name or id scan every constant and throw RoleNotFoundException
 * when none matches.
 */
package ru.solnovex.spo.dc.users;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.solnovex.spo.dc.exceptions.RoleNotFoundException;

public enum Roles {
    /**
     * Only ADMINISTRATOR gets SETTINGS, REPORTS, TERMINALS and REDIRECT_BUTTON, and ANALYST gets
     * ARCHIVE_LIST_ONLY instead of ARCHIVES.
     */
    ADMINISTRATOR(1L, "Администратор", Arrays.asList(RoleAction.SETTINGS, RoleAction.ARCHIVES, RoleAction.REDIRECT_BUTTON, RoleAction.REPORTS, RoleAction.TERMINALS, RoleAction.USERS, RoleAction.EVENTS)),
    SENIOR_ANALYST(2L, "Старший аналитик", Arrays.asList(RoleAction.ARCHIVES, RoleAction.USERS, RoleAction.EVENTS)),
    ANALYST(3L, "Аналитик", Arrays.asList(RoleAction.ARCHIVE_LIST_ONLY, RoleAction.USERS, RoleAction.EVENTS)),
    ;

    private final Long id;
    private final String name;
    private final List<RoleAction> actions;

    /**
     * Case is ignored, and a null name matches nothing, so it ends in RoleNotFoundException.
     */
    public static Roles fromString(String name) {
        for (Roles role : Roles.values()) {
            if (role.getName().equalsIgnoreCase(name)) {
                return role;
            }
        }
        throw new RoleNotFoundException(name);
    }

    /**
     * Objects.equals compares Long values, so any Long 2 finds SENIOR_ANALYST, while null finds
     * nothing.
     */
    public static Roles findRole(Long id) {
        for (Roles role : Roles.values()) {
            if (Objects.equals(role.getId(), id)) {
                return role;
            }
        }
        throw new RoleNotFoundException(id);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * This is the Arrays.asList list itself. Adding or removing throws, and set changes the role's
     * permissions for every caller.
     */
    public List<RoleAction> getActions() {
        return actions;
    }

    Roles(final Long id, final String name, final List<RoleAction> actions) {
        this.id = id;
        this.name = name;
        this.actions = actions;
    }
}
