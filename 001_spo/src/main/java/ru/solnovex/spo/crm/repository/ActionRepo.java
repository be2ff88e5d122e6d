/*
 * Gives Action entities only the standard CrudRepository operations keyed by Long.
 */
package ru.solnovex.spo.crm.repository;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.crm.model.Action;

public interface ActionRepo extends CrudRepository<Action, Long> {
}
