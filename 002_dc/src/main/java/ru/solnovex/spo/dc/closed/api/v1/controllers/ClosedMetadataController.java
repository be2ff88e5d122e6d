/*
 * Serves file metadata for a device named by a path, either by forwarding the request or by
 * answering on this server. The filtered, importance and UUID handlers treat a blank path as a
 * local request. The plain read always forwards. Forwarding builds the URL with bakeUrl from the
 * DTO, the path and an endpoint suffix, then hands the URL and the DTO to the request sender.
 * Unlike the license handlers, no remote session or token is obtained here. Errors map the same
 * way in every handler: a forwarded client error is relayed with its body and status, a connection
 * failure becomes 405, and anything else becomes 500.
 */
package ru.solnovex.spo.dc.closed.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedMetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ListMetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataWithTracksDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.SetImportanceRemoteDto;
import ru.solnovex.spo.dc.closed.api.v1.toolbox.RequestSenderHelper;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.exceptions.DeviceConnectionException;
import ru.solnovex.spo.dc.toolbox.DeviceUrlMaker;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ImportanceDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.SetImportanceRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.toolbox.MetadatDtoHelper;

@RestController
@Tag(name = "Контроллер для перенаправления запроса на метаданные")
@RequestMapping("/spo-dc/closed/api/v1/metadata")
public class ClosedMetadataController
{

	private static final Logger log = LoggerFactory.getLogger(ClosedMetadataController.class);

	private final DeviceUrlMaker deviceUrlMaker;
	private final MetadatDtoHelper metadataDtoHelper;
	private final RequestSenderHelper requestSenderHelper;
	/**
	 * Used only on the local importance branch to store each file's importance.
	 */
	private final FilesControlService filesControlService;
	private final UsersControlService usersControlService;

	public ClosedMetadataController(final DeviceUrlMaker deviceUrlMaker, final MetadatDtoHelper metadataDtoHelper,
	                                final RequestSenderHelper requestSenderHelper,
	                                final FilesControlService filesControlService,
	                                final UsersControlService usersControlService)
	{
		this.deviceUrlMaker = deviceUrlMaker;
		this.metadataDtoHelper = metadataDtoHelper;
		this.requestSenderHelper = requestSenderHelper;
		this.filesControlService = filesControlService;
		this.usersControlService = usersControlService;
	}

	/**
	 * Has no blank-path check, so every request goes through bakeUrl and is forwarded to
	 * "metadata", even one with an empty path.
	 */
	@PostMapping
	@Operation(summary = "Получение метаданных")
	@ApiResponses(value = {
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
			@ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
	})
	public ResponseEntity<MetadataWithTracksDto> getMetadataByPath(
			@RequestBody MetadataRequestDto metadataRequestDto)
	{
		try
		{
			String url = deviceUrlMaker.bakeUrl(metadataRequestDto, metadataRequestDto.getPath(), "metadata");
			return requestSenderHelper.sendRequestGetMetadata(url, metadataRequestDto);
		}
		catch (HttpClientErrorException ex)
		{
			// The downstream body and status are returned unchanged.
			log.error(ex.toString());
			return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
		}
		catch (DeviceConnectionException ex)
		{
			return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
		}
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Returns a filtered list of metadata. A null path throws a NullPointerException on isBlank;
	 * the generic catch turns it into 500.
	 */
	@PostMapping("/filtered")
	@Operation(summary = "Получение метаданных подключенного устройства по фильтру")
	@ApiResponses(value = {
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
			@ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
	})
	public ResponseEntity<ListMetadataDto> getMetadataByFilter(
			@RequestBody ClosedMetadataRequestDto metadataRequestDto)
	{
		try
		{
			String path = metadataRequestDto.getPath();
			// Blank path means the request targets this server itself
			if (path.isBlank())
			{
				return ResponseEntity.ok(metadataDtoHelper.getListMetadataDto(metadataRequestDto, null));
			}
			// Non-blank path: forwarded to the device's "metadata/filtered" endpoint with the same
			// filter DTO.
			String url = deviceUrlMaker.bakeUrl(metadataRequestDto, path, "metadata/filtered");
			return requestSenderHelper.sendRequestGetFilteredMetadata(url, metadataRequestDto);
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
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Sets importance flags on files, either locally or by forwarding the whole request to
	 * "metadata/importance". The answer carries only a status and no body.
	 */
	@PostMapping("/importance")
	@Operation(summary = "Получение метаданных подключенного устройства по фильтру")
	@ApiResponses(value = {
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
			@ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
	})
	public ResponseEntity<HttpStatus> setImportanceRemote(
			@RequestBody SetImportanceRemoteDto setImportanceRemoteDto)
	{
		try
		{
			String path = setImportanceRemoteDto.getPath();
			// Blank path means the request targets this server itself
			if (path.isBlank())
			{
				SetImportanceRequestDto dto = setImportanceRemoteDto.getRequest();
				// Files are updated one at a time with no rollback. If a call throws partway, the
				// earlier updates stay applied and the generic catch answers 500. An empty list
				// just returns 200 with nothing changed.
				for (ImportanceDto importanceDto : dto.getFiles())
				{
					filesControlService.setImportant(importanceDto.getUuid(), importanceDto.getImportance());
				}
				return new ResponseEntity<>(HttpStatus.OK);
			}

			// The path is read again from the DTO. It is the same value that was checked above.
			String url = deviceUrlMaker.bakeUrl(setImportanceRemoteDto,
			                                    setImportanceRemoteDto.getPath(),
			                                    "metadata/importance");
			return requestSenderHelper.sendSetImportanceRemoteRequest(url, setImportanceRemoteDto);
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
		catch (Exception ex)
		{
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Looks up metadata for one file UUID, locally when the path is blank, otherwise through
	 * "metadata/uuid".
	 */
	@PostMapping("/uuid")
	@Operation(description = "Получение метаданных файла по UUID")
	@ApiResponses(value = {
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "405", description = "Подключенное устройство не на связи"),
			@ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
	})
	public ResponseEntity<MetadataDto> getMetadataByUuid(@RequestBody FileUuidRequestDto fileUuidRequestDto)
	{
		try
		{
			String path = fileUuidRequestDto.getPath();
			// Blank path means the request targets this server itself
			if (path.isBlank())
			{
				var metadataDto = metadataDtoHelper.getMetadataDto(fileUuidRequestDto.getFileUuid());
				// Stored metadata can lack a path. The media file's remote path is then filled in,
				// so the local answer carries a location. If the media file lookup yields null,
				// the chained call throws and the answer becomes 500.
				if (metadataDto.getPath() == null)
				{
					metadataDto.setPath(metadataDtoHelper.findMediaFile(fileUuidRequestDto.getFileUuid()).
							getRemotePath());
				}
				return ResponseEntity.ok(metadataDto);
			}

			// Forwarded requests keep the UUID inside the DTO; the URL only encodes the target
			// device and the endpoint.
			String url = deviceUrlMaker.bakeUrl(fileUuidRequestDto, path, "metadata/uuid");
			return requestSenderHelper.sendRequestGetMetadataByUuid(url, fileUuidRequestDto);
		}
		catch (HttpClientErrorException ex)
		{
			log.error(ex.toString());
			return new ResponseEntity(ex.getResponseBodyAsString(), ex.getStatusCode());
		}
		catch (DeviceConnectionException ex)
		{
			// The connection failure message is returned in the body alongside 405, matching the
			// documented "device offline" response.
			return new ResponseEntity(new ErrorMessageDto(ex.getMessage()), HttpStatus.METHOD_NOT_ALLOWED);
		}
		catch (Exception ex)
		{
			// Any other failure, including a null path or a null field in the DTO, is logged with
			// its stack trace and answered with an empty 500.
			log.error(ex.toString(), ex);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

}
