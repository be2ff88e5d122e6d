/*
 * Treats settings as a single record: findFirst returns the row with the lowest id, or an empty
 * Optional when the table has no rows.
 */
package ru.solnovex.spo.dc.crm.repository;

import java.util.Optional;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.crm.model.Settings;

@Component
public interface SettingsRepository extends CrudRepository<Settings, Long> {

    @Query("SELECT * FROM settings ORDER BY id ASC LIMIT 1")
    Optional<Settings> findFirst();

}
