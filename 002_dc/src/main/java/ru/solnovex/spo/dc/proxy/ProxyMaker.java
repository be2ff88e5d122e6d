/*
 * Builds a proxy description from the current settings each time it is called, copying the enabled
 * flag, host, port, username and password into a new ProxyDesc.
 */
package ru.solnovex.spo.dc.proxy;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;

@Service
@RequiredArgsConstructor
public class ProxyMaker {
    private final SettingsControlServiceImpl settingsControlServiceImpl;

    public ProxyDesc getProxyDesc() {
        Settings settings = settingsControlServiceImpl.getSettings();
        // Settings are read again on every call, so a change saved in the settings shows up in the
        // next descriptor built.
        return new ProxyDesc(
                settings.isProxyEnabled(),
                settings.getProxyHost(),
                settings.getProxyPort(),
                settings.getProxyUsername(),
                settings.getProxyPassword()
        );
    }
}
