/*
 * Contract for reading the Settings object and saving the settings.
 */
package ru.solnovex.spo.dc.crm.service;

import ru.solnovex.spo.dc.crm.model.Settings;

public interface SettingsControlService {
	Settings getSettings();
	
	Settings save();
}
