/*
 * Keeps one shared Settings record in memory and persists it through the repository. After
 * dependency injection, init loads the first stored record, or saves a new one if none exists.
 * Both update overloads change that same instance from a DTO and then save it, and the web-API
 * overload also records a settings-change event. Callers of getSettings get the object that
 * updates change, not a copy.
 */
package ru.solnovex.spo.dc.crm.service;

import java.security.Principal;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsDto;
import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.repository.SettingsRepository;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.events.EventsFactory;
import ru.solnovex.spo.dc.web.api.v1.dto.SettingsDto;

@Service
@RequiredArgsConstructor
public class SettingsControlServiceImpl implements SettingsControlService {

    private final EventsFactory eventsFactory;
    private final SettingsRepository settingsRepository;
    private final UsersControlService usersControlService;

    @Getter
    private Settings settings;

    @Override
    public Settings save() {
        return settingsRepository.save(settings);
    }

    /**
     * Order matters: the settings are saved before the event is recorded, so the change is
     * persisted even if finding the user or creating the event fails.
     */
    public void update(SettingsDto dto, Principal principal) {
        settings.refresh(dto);
        save();
        createEventOnSettingsUpdate(usersControlService.findActiveUserByLogin(principal.getName()));
    }

    /**
     * The closed-device overload takes no principal, so it records no event.
     */
    public void update(ClosedDeviceSettingsDto dto) {
        settings.refresh(dto);
        save();
    }

    // Loads the single settings record, creating it when none exists yet
    private synchronized Settings find() {
        return settingsRepository.findFirst().orElseGet(() -> settingsRepository.save(new Settings()));
    }

    private Event createEventOnSettingsUpdate(User user) {
        return eventsFactory.createEvent(Events.SETTINGS_CHANGE, user);
    }

    /**
     * Until this runs, settings is null and update would fail on refresh.
     */
    @PostConstruct
    private void init() {
        settings = find();
    }
}
