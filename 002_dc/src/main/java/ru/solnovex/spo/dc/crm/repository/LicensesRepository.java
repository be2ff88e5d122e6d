/*
 * Plain CRUD access to License entities, with no query methods of its own.
 */
package ru.solnovex.spo.dc.crm.repository;

import org.springframework.data.repository.CrudRepository;

import ru.solnovex.spo.dc.crm.model.License;

public interface LicensesRepository extends CrudRepository<License, Long> {
}
