/*
 * Validates a settings update against the currently stored settings. DC connection fields and
 * proxy fields are checked only when that feature is enabled after the update, and an update URL
 * or storage root sent as an empty string is rejected. A null field in the request means the
 * stored value is kept, so each check combines the request with the stored settings, which
 * validate fetches once and passes along.
 */
package ru.solnovex.spo.dc.web.api.v1.validation;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.toolbox.PingDataValidator;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.DcInstanceNameValidationException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;
import ru.solnovex.spo.dc.web.api.v1.dto.SettingsDto;

@Service
@AllArgsConstructor
public class UpdateSettingsRequestDataValidator {
    private final SettingsControlServiceImpl settingsControlService;
    private final PingDataValidator pingDataValidator;

    public void validate(SettingsDto settingsDto) {
        Settings settings = settingsControlService.getSettings();
        validateDc(settingsDto, settings);
        validateProxy(settingsDto, settings);
        validateUpdateUrl(settingsDto);
        validateStorageRoot(settingsDto);
    }

    private void validateStorageRoot(SettingsDto settingsDto) {
        // Null means no change, and only an exactly empty string is rejected, so whitespace passes
        // this check.
        if (settingsDto.getStorageRoot() != null && settingsDto.getStorageRoot().isEmpty()) {
            throw new EmptyDataException("Хранилище");
        }
    }

    private void validateUpdateUrl(SettingsDto settingsDto) {
        if (settingsDto.getUpdateUrl() != null && settingsDto.getUpdateUrl().isEmpty()) {
            throw new EmptyDataException("url обновления");
        }
    }

    private void validateDc(SettingsDto settingsDto, Settings settings) {
        // A null flag in the request falls back to the stored flag, so the checks follow the
        // effective state after the update.
        Boolean dcEnabled = settingsDto.getDcEnabled() == null ? settings.isDcEnabled() : settingsDto.getDcEnabled();

        if (dcEnabled) {
            // The port is validated when the request supplies one or when none is stored. With no
            // stored port and none sent, a null value is handed to the port validator.
            if (settings.getDcPort() == null || settingsDto.getDcPort() != null) {
                pingDataValidator.validatePort(settingsDto.getDcPort());
            }

            // The IP follows the same rule as the port: it is checked when it is sent or when none
            // is stored.
            if (settings.getDcIp() == null || settingsDto.getDcIp() != null) {
                pingDataValidator.validateIp(settingsDto.getDcIp());
            }

            if (settingsDto.getDcInstanceName() != null && settingsDto.getDcInstanceName().isBlank()) {
                throw new DcInstanceNameValidationException();
            }

            // A null name in the request keeps the stored one, which then has to be non-blank.
            if (settings.getDcInstanceName().isBlank() && settingsDto.getDcInstanceName() == null) {
                throw new DcInstanceNameValidationException();
            }
        }
    }

    private void validateProxy(SettingsDto settingsDto, Settings settings) {
        Boolean proxyEnabled = settingsDto.getProxyEnabled() == null ? settings.isProxyEnabled() : settingsDto.getProxyEnabled();

        if (proxyEnabled) {

            String proxyHost = settingsDto.getProxyHost();
            String proxyPassword = settingsDto.getProxyPassword();
            String proxyUsername = settingsDto.getProxyUsername();

            // Each proxy field fails if it is sent blank, or if it is omitted while the stored
            // value is blank. For example, an omitted host with a stored host of "   " throws.
            if (proxyHost != null && proxyHost.isBlank() || (settings.getProxyHost().isBlank() && proxyHost == null)) {
                throw new EmptyDataException("Адрес прокси-сервера");
            }
            if (proxyPassword != null && proxyPassword.isBlank() || (settings.getProxyPassword().isBlank() && proxyPassword == null)) {
                throw new EmptyDataException("Авторизация на прокси-сервере (Пароль)");
            }

            if (proxyUsername != null && proxyUsername.isBlank() || (settings.getProxyUsername().isBlank() && proxyUsername == null)) {
                throw new EmptyDataException("Авторизация на прокси-сервере (Логин)");
            }
        }
    }
}
