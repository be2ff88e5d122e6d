/*
 * Decides how the server answers a device's ping. handlePing first validates the ping and the
 * sender's address. Unless the caller allows self-pings, it then refuses pings that come back from
 * this server's own MAC or from a peer server configured in settings. Otherwise it turns the
 * connection case chosen by ConnectDetector into an HTTP status. Every response, refused or not,
 * carries the ping period read fresh from settings, so the device learns its polling interval
 * either way.
 */
package ru.solnovex.spo.dc.crm.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PingPeriodDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.ConnectDetector;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.DeviceParamsValidator;
import ru.solnovex.spo.dc.licensing.LicensingUtils;

@Service
public class ConnectionsControlService {
	private static final Logger log = LoggerFactory.getLogger(ConnectionsControlService.class);
	
	private final LicensingUtils licensingUtils;
	private final ConnectDetector connectDetector;
	private final DeviceParamsValidator deviceParamsValidator;
	private final SettingsControlServiceImpl settingsControlServiceImpl;


	public ResponseEntity<PingPeriodDto> handlePing(boolean canPingItself, PingDto pingDto,
			String ipAddress) {
		deviceParamsValidator.validateParams(pingDto, ipAddress);

		// The self-ping checks are skipped entirely when canPingItself is true, because the &&
		// short-circuits before either helper runs; a refused ping gets 400 with the usual ping
		// period.
		if (!canPingItself
				&& (areTwoDcTryingToConnectToEachOther(ipAddress) || isDcTryingToPingItself(pingDto))) {
			return new ResponseEntity<>(new PingPeriodDto(settingsControlServiceImpl.getSettings().getPingPeriod()),
					HttpStatus.BAD_REQUEST);
		}

		HttpStatus status;
		switch (connectDetector.detectCase(pingDto, ipAddress)) {
		case CONNECT_NEW_DEVICE:
		case CONNECT_DEVICE_WITH_NEW_NAME:
		case CONNECT_DELETED_DEVICE:
			status = HttpStatus.ACCEPTED;
			break;
		case DISCONNECT_BY_MAC:
			status = HttpStatus.PAYMENT_REQUIRED;
			break;
		case DISCONNECT_BY_NAME:
			status = HttpStatus.CONFLICT;
			break;
		case CONNECT_OLD_DEVICE:
		case CONNECT_BY_OPERATOR:
			status = HttpStatus.OK;
			break;
		case BLOCK_BY_OPERATOR:
			status = HttpStatus.FORBIDDEN;
			break;
		default:
			status = HttpStatus.FORBIDDEN;
			break;
		}
		return new ResponseEntity<>(new PingPeriodDto(settingsControlServiceImpl.getSettings().getPingPeriod()),
				status);
	}

	/**
	 * True when the ping's MAC is one of the MAC addresses that LicensingUtils reports for this
	 * host.
	 */
	private boolean isDcTryingToPingItself(PingDto pingDto) {
		return licensingUtils.getAllMacs().contains(pingDto.getMac());
	}

	/**
	 * True only when the sender IP matches the configured DC IP (ignoring case) and that DC link
	 * is enabled; a matching IP with the link disabled is not refused.
	 */
	private boolean areTwoDcTryingToConnectToEachOther(String ipAddress) {
		return settingsControlServiceImpl.getSettings().getDcIp().equalsIgnoreCase(ipAddress)
				&& settingsControlServiceImpl.getSettings().isDcEnabled();
	}
	
	public ConnectionsControlService(final LicensingUtils licensingUtils, final ConnectDetector connectDetector,
			final DeviceParamsValidator deviceParamsValidator,
			final SettingsControlServiceImpl settingsControlServiceImpl) {
		this.licensingUtils = licensingUtils;
		this.connectDetector = connectDetector;
		this.deviceParamsValidator = deviceParamsValidator;
		this.settingsControlServiceImpl = settingsControlServiceImpl;
	}

	
}
