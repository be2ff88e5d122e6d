/*
 * Checks an incoming closed-API settings update against the stored settings. validate reads the
 * stored settings once, then runs four checks in order: DC connection, proxy, update URL, storage
 * root. The first failing check throws, which stops the rest. A supplied but empty or blank value
 * is rejected, while a null field in the DTO is mostly judged against the stored value.
 */
package ru.solnovex.spo.dc.closed.api.v1.toolbox;

import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsDto;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.exceptions.DcInstanceNameValidationException;
import ru.solnovex.spo.dc.exceptions.EmptyDataException;

@Service
public class ClosedSettingsValidator {

	private final PingDataValidator pingDataValidator;
	private final SettingsControlServiceImpl settingsControlService;

	public void validate(ClosedDeviceSettingsDto closedDeviceSettingsDto) {
		Settings settings = settingsControlService.getSettings();
		validateDc(closedDeviceSettingsDto, settings);
		validateProxy(closedDeviceSettingsDto, settings);
		validateUpdateUrl(closedDeviceSettingsDto);
		validateStorageRoot(closedDeviceSettingsDto);
	}

	private void validateDc(ClosedDeviceSettingsDto closedDeviceSettingsDto, Settings settings) {
		// The DTO flag wins when present, otherwise the stored flag decides. For example, an
		// update that omits dcEnabled while DC is stored as enabled is still checked as enabled.
		Boolean dcEnabled = closedDeviceSettingsDto.getDcEnabled() == null ? settings.isDcEnabled()
				: closedDeviceSettingsDto.getDcEnabled();
		if (dcEnabled) {
			// The port is validated when the DTO supplies one, or when no port is stored at all,
			// in which case the DTO's value (possibly null) goes to validatePort. A stored port
			// with no new one skips the check; the IP check below follows the same rule.
			if (settings.getDcPort() == null || closedDeviceSettingsDto.getDcPort() != null) {
				pingDataValidator.validatePort(closedDeviceSettingsDto.getDcPort());
			}
			if (settings.getDcIp() == null || closedDeviceSettingsDto.getDcIp() != null) {
				pingDataValidator.validateIp(closedDeviceSettingsDto.getDcIp());
			}
			// A null instance name passes; only a supplied blank name is refused.
			if (closedDeviceSettingsDto.getDcInstanceName() != null
					&& closedDeviceSettingsDto.getDcInstanceName().isBlank()) {
				throw new DcInstanceNameValidationException();
			}
		}
	}
	
	private void validateStorageRoot(ClosedDeviceSettingsDto closedDeviceSettingsDto) {
		// Uses isEmpty rather than isBlank, so a whitespace-only storage root or update URL passes
		// this check.
		if(closedDeviceSettingsDto.getStorageRoot() != null && closedDeviceSettingsDto.getStorageRoot().isEmpty()) {
			throw new EmptyDataException("Хранилище");
		}
	}
	
	private void validateUpdateUrl(ClosedDeviceSettingsDto closedDeviceSettingsDto) {
		if(closedDeviceSettingsDto.getUpdateUrl() != null && closedDeviceSettingsDto.getUpdateUrl().isEmpty()) {
			throw new EmptyDataException("url обновления");
		}
	}

	private void validateProxy(ClosedDeviceSettingsDto closedDeviceSettingsDto, Settings settings) {
		Boolean proxyEnabled = closedDeviceSettingsDto.getProxyEnabled() == null ? settings.isProxyEnabled()
				: closedDeviceSettingsDto.getProxyEnabled();
		if (proxyEnabled) {
			String proxyHost = closedDeviceSettingsDto.getProxyHost();
			String proxyPassword = closedDeviceSettingsDto.getProxyPassword();
			String proxyUsername = closedDeviceSettingsDto.getProxyUsername();
			// && binds tighter than ||, so a field fails when the DTO sends a blank value, or when
			// it sends none and the stored value is blank. For example, a blank stored host with a
			// null DTO host throws, while a set stored host with a null DTO host passes.
			if (proxyHost != null && proxyHost.isBlank() || settings.getProxyHost().isBlank() && proxyHost == null) {
				throw new EmptyDataException("Адрес прокси-сервера");
			}
			if (proxyPassword != null && proxyPassword.isBlank()
					|| settings.getProxyPassword().isBlank() && proxyPassword == null) {
				throw new EmptyDataException("Авторизация на прокси-сервере (Пароль)");
			}
			if (proxyUsername != null && proxyUsername.isBlank()
					|| settings.getProxyUsername().isBlank() && proxyUsername == null) {
				throw new EmptyDataException("Авторизация на прокси-сервере (Логин)");
			}
		}
	}

	public ClosedSettingsValidator(final PingDataValidator pingDataValidator,
			final SettingsControlServiceImpl settingsControlService) {
		this.pingDataValidator = pingDataValidator;
		this.settingsControlService = settingsControlService;
	}

}
