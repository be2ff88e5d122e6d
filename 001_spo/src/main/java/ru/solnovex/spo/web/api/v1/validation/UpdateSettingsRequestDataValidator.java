/*
 * Checks a partial settings update against the settings currently held by Config before the update
 * is applied. For each field, the request value is used when it is non-null and the stored value
 * is used otherwise, so each check sees the settings as they would be after the update. The checks
 * run in a fixed sequence, and the first violation ends validation with a field-specific
 * exception. DC port and IP checks are handed to PingDataValidator.
 */
package ru.solnovex.spo.web.api.v1.validation;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.closed.api.v1.validation.PingDataValidator;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.Settings;
import ru.solnovex.spo.exceptions.DcInstanceNameValidationException;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.exceptions.EnvShotImageCountValidationException;
import ru.solnovex.spo.exceptions.EnvShotVideoDurationValidationException;
import ru.solnovex.spo.exceptions.VideoResolutionValidationException;
import ru.solnovex.spo.web.api.v1.dto.SettingsDto;

@Service
@RequiredArgsConstructor
public class UpdateSettingsRequestDataValidator implements RequestDataValidator<SettingsDto> {

    private final Config config;
    private final PingDataValidator pingDataValidator;

    @Override
    public void validate(SettingsDto settingsDto) {
        // Read once and shared by every check below, so all of them compare against the same
        // stored snapshot.
        Settings settings = config.getSettings();
        validateDc(settingsDto, settings);
        validateResolution(settingsDto, settings);
        // Null means the field is not being changed, so a stored duration or image count is not
        // re-checked.
        if (settingsDto.getEnvControlVideoDuration() != null)
            validateEnvShotVideoDuration(settingsDto.getEnvControlVideoDuration());
        if (settingsDto.getEnvControlImageCount() != null)
            validateEnvShotImageCount(settingsDto.getEnvControlImageCount());
        validateProxy(settingsDto, settings);
        validateUpdateUrl(settingsDto);
        validateStorageRoot(settingsDto);
    }

    private void validateResolution(SettingsDto settingsDto, Settings settings) {
        String highResolution = settings.getCameraSettingsVideoResolution();
        String lowResolution = settings.getCameraSettingsVideoResolutionLow();
        if (settingsDto.getCameraSettingsVideoResolution() != null) {
            highResolution = settingsDto.getCameraSettingsVideoResolution();
        }
        if (settingsDto.getCameraSettingsVideoResolutionLow() != null) {
            lowResolution = settingsDto.getCameraSettingsVideoResolutionLow();
        }
        // Compares the effective pair. If the stored high resolution is A and the request sets
        // only the low one to A, both become A and the update is rejected.
        if (highResolution.equals(lowResolution))
            throw new VideoResolutionValidationException();
    }

    private void validateDc(SettingsDto settingsDto, Settings settings) {
        Boolean dcEnabled = settingsDto.getDcEnabled() == null ?
                settings.getDcEnabled() : settingsDto.getDcEnabled();
        if (dcEnabled) {
            // The port is validated when nothing is stored yet or a new one is sent. In the first
            // case a missing request port reaches the validator as null; otherwise the stored port
            // is kept without a new check.
            if (settings.getDcPort() == null || settingsDto.getDcPort() != null)
                pingDataValidator.validatePort(settingsDto.getDcPort());
            if (settings.getDcIp() == null || settingsDto.getDcIp() != null)
                pingDataValidator.validateIp(settingsDto.getDcIp());
            // A name that is sent must not be blank, and when none is sent the stored one must not
            // be blank, so enabled DC always ends up with a non-blank name from one side.
            if (settingsDto.getDcInstanceName() != null && settingsDto.getDcInstanceName().isBlank())
                throw new DcInstanceNameValidationException();
            if (settings.getDcInstanceName().isBlank() && settingsDto.getDcInstanceName() == null)
                throw new DcInstanceNameValidationException();
        }
    }

    private void validateEnvShotVideoDuration(Integer duration) {
        // Inclusive range: 5 and 10 pass, while 4 and 11 throw.
        if (duration < 5 || duration > 10)
            throw new EnvShotVideoDurationValidationException(duration);
    }

    private void validateEnvShotImageCount(Integer count) {
        // Inclusive range from 1 to 5: 0 throws and 5 passes.
        if (count < 1 || count > 5)
            throw new EnvShotImageCountValidationException(count);
    }


    private void validateProxy(SettingsDto settingsDto, Settings settings) {
        Boolean proxyEnabled = settingsDto.getProxyEnabled() == null ?
                settings.getProxyEnabled() : settingsDto.getProxyEnabled();
        if (proxyEnabled) {
            String proxyHost = settingsDto.getProxyHost();
            String proxyPassword = settingsDto.getProxyPassword();
            String proxyUsername = settingsDto.getProxyUsername();
            // Each proxy field follows the rule used for the DC instance name: a sent value must
            // not be blank, and an omitted one is rejected if the stored value is blank. The
            // exception carries a readable field label.
            if ((proxyHost != null && proxyHost.isBlank())
                    || settings.getProxyHost().isBlank() && proxyHost == null)
                throw new EmptyDataException("Адрес прокси-сервера");
            if ((proxyPassword != null && proxyPassword.isBlank())
                    || settings.getProxyPassword().isBlank() && proxyPassword == null)
                throw new EmptyDataException("Авторизация на прокси-сервере (Пароль)");
            if ((proxyUsername != null && proxyUsername.isBlank())
                    || settings.getProxyUsername().isBlank() && proxyUsername == null)
                throw new EmptyDataException("Авторизация на прокси-сервере (Логин)");
        }
    }

    private void validateStorageRoot(SettingsDto settingsDto) {
        // Uses isEmpty rather than isBlank, so only a zero-length string is rejected here, and
        // null skips the check.
        if (settingsDto.getStorageRoot() != null && settingsDto.getStorageRoot().isEmpty())
            throw new EmptyDataException("Хранилище");
    }

    private void validateUpdateUrl(SettingsDto settingsDto) {
        if (settingsDto.getUpdateUrl() != null && settingsDto.getUpdateUrl().isEmpty())
            throw new EmptyDataException("url обновления");
    }

}
