/*
 * Keeps the node's settings as one row, found by id 1. If that row is missing, a default Settings
 * row is created on read.
 */
package ru.solnovex.spo.crm.service;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.crm.repository.SettingsRepo;

/**
 * Контролирует текущие настройки узла.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class SettingsControlService {

    private final SettingsRepo settingsRepo;

    /**
     * Returns settings from db or inits them
     *
     * @return settings
     */
    public Settings getSettings() {
        // Loads every settings row and picks the one whose id is 1.
        for (Settings settings : settingsRepo.findAll()) {
            if (settings.getId() == 1) {
                return settings;
            }
        }
        // When no row with id 1 exists, a new default Settings is saved and returned instead of
        // null.
        return settingsRepo.save(new Settings());
    }

    public Settings save(Settings settings) {
        return settingsRepo.save(settings);
    }

}
