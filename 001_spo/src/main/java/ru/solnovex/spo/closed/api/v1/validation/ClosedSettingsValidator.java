/*
 * Checks a device settings update before it is applied, weighing each request field against the
 * settings currently held by Config. A field left null in the request falls back to the stored
 * value, while a field sent empty or blank is rejected. validate runs the DC, proxy, update URL
 * and storage root checks in that order, so the exception from the first failing check is the one
 * the caller sees. Port and IP format checks are handed to PingDataValidator.
 */
package ru.solnovex.spo.closed.api.v1.validation;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1DeviceSettingsDto;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.exceptions.DcInstanceNameValidationException;
import ru.solnovex.spo.exceptions.EmptyDataException;

@Service
public class ClosedSettingsValidator {
    private final Config config;
    private final PingDataValidator pingDataValidator;

    public void validate(ClosedV1DeviceSettingsDto closedDeviceSettingsDto) {
        Settings settings = config.getSettings();
        validateDc(closedDeviceSettingsDto, settings);
        validateProxy(closedDeviceSettingsDto, settings);
        validateUpdateUrl(closedDeviceSettingsDto);
        validateStorageRoot(closedDeviceSettingsDto);
    }

    private void validateDc(ClosedV1DeviceSettingsDto closedDeviceSettingsDto, Settings settings) {
        // The effective DC flag is the request value if present, otherwise the stored one; with
        // request null and stored true, the DC checks still run.
        Boolean dcEnabled = closedDeviceSettingsDto.getDcEnabled() == null ? settings.getDcEnabled() : closedDeviceSettingsDto.getDcEnabled();

        if (dcEnabled) {
            // The port goes to validatePort when the request supplies one, or when nothing is
            // stored (then the request's possibly null port is validated). A stored port with an
            // omitted request port is kept without rechecking.
            if (settings.getDcPort() == null || closedDeviceSettingsDto.getDcPort() != null) {
                pingDataValidator.validatePort(closedDeviceSettingsDto.getDcPort());
            }

            if (settings.getDcIp() == null || closedDeviceSettingsDto.getDcIp() != null) {
                pingDataValidator.validateIp(closedDeviceSettingsDto.getDcIp());
            }

            // A null instance name means keep the stored one; only an explicitly blank name is
            // rejected.
            if (closedDeviceSettingsDto.getDcInstanceName() != null && closedDeviceSettingsDto.getDcInstanceName().isBlank()) {
                throw new DcInstanceNameValidationException();
            }
        }
    }

    private void validateStorageRoot(ClosedV1DeviceSettingsDto closedDeviceSettingsDto) {
        // Uses isEmpty, not isBlank, so a whitespace-only storage root passes here, unlike the DC
        // instance name check.
        if (closedDeviceSettingsDto.getStorageRoot() != null && closedDeviceSettingsDto.getStorageRoot().isEmpty()) {
            throw new EmptyDataException("Хранилище");
        }
    }

    private void validateUpdateUrl(ClosedV1DeviceSettingsDto closedDeviceSettingsDto) {
        if (closedDeviceSettingsDto.getUpdateUrl() != null && closedDeviceSettingsDto.getUpdateUrl().isEmpty()) {
            throw new EmptyDataException("url обновления");
        }
    }

    private void validateProxy(ClosedV1DeviceSettingsDto closedDeviceSettingsDto, Settings settings) {
        // Same fallback as the DC flag: the request value wins, otherwise the stored flag decides
        // whether the proxy fields are checked.
        Boolean proxyEnabled = closedDeviceSettingsDto.getProxyEnabled() == null ? settings.getProxyEnabled() : closedDeviceSettingsDto.getProxyEnabled();

        if (proxyEnabled) {
            String proxyHost = closedDeviceSettingsDto.getProxyHost();
            String proxyPassword = closedDeviceSettingsDto.getProxyPassword();
            String proxyUsername = closedDeviceSettingsDto.getProxyUsername();

            // Host fails if sent blank, or if omitted while the stored host is blank; for example,
            // stored "" with request null throws, while stored "" with request "proxy" passes.
            // Password and username follow the same rule.
            if ((proxyHost != null && proxyHost.isBlank()) || (settings.getProxyHost().isBlank() && proxyHost == null)) {
                throw new EmptyDataException("Адрес прокси-сервера");
            }
            if ((proxyPassword != null && proxyPassword.isBlank()) || (settings.getProxyPassword().isBlank() && proxyPassword == null)) {
                throw new EmptyDataException("Авторизация на прокси-сервере (Пароль)");
            }
            if ((proxyUsername != null && proxyUsername.isBlank()) || (settings.getProxyUsername().isBlank() && proxyUsername == null)) {
                throw new EmptyDataException("Авторизация на прокси-сервере (Логин)");
            }
        }
    }

    public ClosedSettingsValidator(final Config config, final PingDataValidator pingDataValidator) {
        this.config = config;
        this.pingDataValidator = pingDataValidator;
    }
}
