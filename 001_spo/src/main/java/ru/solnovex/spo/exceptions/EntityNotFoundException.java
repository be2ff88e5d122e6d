/*
 * Unchecked exception whose message names an entity by its class's simple name and its id.
 */
package ru.solnovex.spo.exceptions;

public class EntityNotFoundException extends RuntimeException {
    private static final String MESSAGE_TEMPLATE = "%s с id=%d не найден";

    public EntityNotFoundException(Class<?> clazz, Long id) {
        super(MESSAGE_TEMPLATE.formatted(clazz.getSimpleName(), id));
    }
}
