/*
 * Reads and installs the license of a device named by a path in the request. Each handler first
 * turns the path into a list of MACs. An empty list means this server answers from its own
 * license. Otherwise a remote session is opened for those MACs, and the request is forwarded with
 * the session token to a URL ending in "license" or "license/set". Failures become HTTP answers: a
 * forwarded client error is relayed with its body and status, a device connection failure becomes
 * 405 with the message, and anything else becomes 500.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteSetLicenseDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.toolbox.ClosedAuthHelper;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.licensing.exceptions.LicenseException;
import ru.solnovex.spo.dc.licensing.exceptions.LicenseStatusException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseInfoDto;
import ru.solnovex.spo.dc.web.api.v1.dto.LicenseWithMacsDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.LicenseDtoHelper;

@RestController
@Tag(name = "Контроллер состояния лицензии подключенных устройств")
@RequestMapping("/spo-dc/closed/api/v1/license")
public class ClosedLicenseController
{

	private static final Logger log = LoggerFactory.getLogger(ClosedLicenseController.class);

	/**
	 * Only consulted when the path resolves to at least one MAC, since the local branches never
	 * open a session.
	 */
	private final ClosedAuthHelper authHelper;
	private final DeviceUrlMaker deviceUrlMaker;
	private final LocalLicenseBean localLicenseBean;
	private final LicenseDtoHelper licenseDtoHelper;
	private final RequestSenderHelper requestSenderHelper;

	public ClosedLicenseController(final ClosedAuthHelper authHelper, final DeviceUrlMaker deviceUrlMaker,
	                               final LocalLicenseBean localLicenseBean, final LicenseDtoHelper licenseDtoHelper,
	                               final RequestSenderHelper requestSenderHelper)
	{
		this.authHelper = authHelper;
		this.deviceUrlMaker = deviceUrlMaker;
		this.localLicenseBean = localLicenseBean;
		this.licenseDtoHelper = licenseDtoHelper;
		this.requestSenderHelper = requestSenderHelper;
	}

	/**
	 * Returns the license together with its MACs, either built locally or as the forwarded
	 * device's response.
	 */
	@PostMapping
	@Operation(summary = "Получение состояния лицензии подключенного устройства")
	@ApiResponses(value = {
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "500", description = "Ошибка операции")})
	public ResponseEntity<LicenseWithMacsDto> getDeviceLicense(@RequestBody RemoteRequestDto remoteRequestDto)
	{
		try
		{
			// The MAC list drives the routing and is also what the remote session is opened for,
			// so it must be resolved before the session.
			List<String> devicesMac = deviceUrlMaker.getDevicesMac(remoteRequestDto.getPath());

			// No remote devices on the path: answer with the local license
			if (devicesMac.isEmpty())
			{
				return new ResponseEntity<>(licenseDtoHelper.makeLicenseWithMacs(), HttpStatus.OK);
			}

			// The token of this session is the only credential passed to the request sender, so
			// the session has to exist before the forward.
			RemoteSession remoteSession = authHelper.getRemoteSession(remoteRequestDto.getDeviceInfo(),
			                                                          remoteRequestDto.getRemoteLogin(),
			                                                          devicesMac);
			String url = deviceUrlMaker.bakeUrl(remoteRequestDto, "license");

			return requestSenderHelper.sendRequestGetLicense(remoteSession.getToken(), url, remoteRequestDto);
		}
		catch (HttpClientErrorException ex)
		{
			// The remote body and status code are passed back as is, so the caller sees the
			// downstream device's error. The raw ResponseEntity lets a String body through despite
			// the declared type.
			log.error(ex.toString());
			return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
		}
		catch (DeviceConnectionException ex)
		{
			// A device that cannot be reached is reported as 405 with the exception message
			// wrapped in an ErrorMessageDto.
			return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
		}
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Routes the same way as the read. The local branch installs the content and answers with a
	 * license view built after the install. The remote branch forwards the whole DTO to
	 * "license/set".
	 */
	@PostMapping("/set")
	@Operation(summary = "Установка лицензии подключенного устройства")
	@ApiResponses(value = {
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "500", description = "Ошибка операции")})
	public ResponseEntity<LicenseInfoDto> setDeviceLicense(@RequestBody RemoteSetLicenseDto remoteSetLicenseDto)
	{
		try
		{
			List<String> devicesMacs = deviceUrlMaker.getDevicesMac(remoteSetLicenseDto.getPath());

			// No remote devices on the path: install the license locally
			if (devicesMacs.isEmpty())
			{
				// A rejected license throws here, so the response below is only built after a
				// successful install.
				localLicenseBean.setLicense(remoteSetLicenseDto.getContent());
				return ResponseEntity.ok(licenseDtoHelper.makeLicense());
			}

			RemoteSession remoteSession = authHelper.getRemoteSession(remoteSetLicenseDto.getDeviceInfo(),
			                                                          remoteSetLicenseDto.getRemoteLogin(),
			                                                          devicesMacs);
			String url = deviceUrlMaker.bakeUrl(remoteSetLicenseDto, "license/set");

			return requestSenderHelper.sendRequestSetLicense(remoteSession.getToken(), url, remoteSetLicenseDto);
		}
		catch (HttpClientErrorException ex)
		{
			log.error(ex.toString());
			return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
		}
		catch (DeviceConnectionException ex)
		{
			return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
		}
		catch (LicenseStatusException ex)
		{
			// Caught before LicenseException so that the license status, not the exception
			// message, is sent as the error text.
			log.error(ex.toString(), ex);
			return new ResponseEntity(new ErrorMessageDto(ex.getLicenseStatus()), HttpStatus.INTERNAL_SERVER_ERROR);
		}
		catch (LicenseException ex)
		{
			log.error(ex.toString(), ex);
			return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
		}
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

}
