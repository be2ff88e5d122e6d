/*
 * Lists the supported terminal types, each with a short numeric id and a display name. Three
 * linear lookups cover the conversions between names, ids and constants, and each throws
 * TerminalNotFoundException when nothing matches.
 */
package ru.solnovex.spo.enums;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import ru.solnovex.spo.exceptions.TerminalNotFoundException;

@AllArgsConstructor
@Getter
public enum Terminals {
    PC((short) 1, "ПК"),
    TERMINAL_7420((short) 2, "7420(напольный)"),
    TERMINAL_7430((short) 3, "7430(настольный)"),
    TERMINAL_7440((short) 4, "7440(мобильный)");

    private final Short id;
    private final String name;

    /**
     * Compares the exact display name, including the bracketed suffix, for example
     * "7420(напольный)". A null name never matches and throws.
     */
    public static Terminals fromString(String name) {
        for (Terminals t : Terminals.values()) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        throw new TerminalNotFoundException(name);
    }

    /**
     * A null id matches no terminal, because every constant has a non-null id, so it throws. This
     * lookup's exception does not carry the id.
     */
    public static String getTerminalNameById(Short terminalId) {
        for (Terminals terminal : Terminals.values()) {
            if (Objects.equals(terminal.getId(), terminalId)) {
                return terminal.getName();
            }
        }
        throw new TerminalNotFoundException();
    }

    /**
     * Same id match as getTerminalNameById, but it returns the constant and passes the missing id
     * to the exception.
     */
    public static Terminals findTerminal(Short terminalId) {
        for (Terminals terminal : Terminals.values()) {
            if (Objects.equals(terminal.getId(), terminalId)) {
                return terminal;
            }
        }
        throw new TerminalNotFoundException(terminalId);
    }
}
