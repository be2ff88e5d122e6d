/*
 * Exposes software update operations over REST, each guarded by an ADMINISTRATOR role check:
 * reading the latest available version, starting a download, starting the update, and polling the
 * progress of each. Every handler delegates to one of three injected beans and turns failures into
 * HTTP statuses with an ErrorMessageDto body. A caller can start a download or an update with a
 * POST and then poll the matching progress GET, which returns the bean's current state.
 */
package ru.solnovex.spo.dc.web.api.v1.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.solnovex.spo.dc.exceptions.ServerStatusException;
import ru.solnovex.spo.dc.exceptions.UpdateServerException;
import ru.solnovex.spo.dc.update.SoftwareUpdateBean;
import ru.solnovex.spo.dc.update.UpdateDownloaderBean;
import ru.solnovex.spo.dc.update.UpdateExecutorBean;
import ru.solnovex.spo.dc.web.api.v1.dto.DownloadProgressDto;
import ru.solnovex.spo.dc.web.api.v1.dto.ErrorMessageDto;
import ru.solnovex.spo.dc.web.api.v1.dto.UpdateProgressDto;
import ru.solnovex.spo.dc.web.api.v1.dto.VersionDto;

@RestController
@Tag(name = "Операции с обновлением")
@RequestMapping("/spo-dc/web/api/v1/update")
public class UpdateController {
	
	private static final Logger log = LoggerFactory.getLogger(UpdateController.class);
	
	/**
	 * Only this bean starts work or looks up versions; the executor and downloader beans are used
	 * here solely to read progress.
	 */
	private final SoftwareUpdateBean softwareUpdateBean;
	private final UpdateExecutorBean updateExecutorBean;
	private final UpdateDownloaderBean updateDownloaderBean;
	
	@GetMapping("/version")
	@PreAuthorize("hasRole('ADMINISTRATOR')")
	@Operation(summary = "Получение последней доступной версии для обновления")
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "409", description = "Ошибка получения информации о последней версии ЦОД")
	})
	public ResponseEntity<VersionDto> getLastVersion(){
		try {
			// Both a malformed update-server URI and an update-server failure become 409, with the
			// exception message as the body text.
			return ResponseEntity.ok(new VersionDto(softwareUpdateBean.getAvailableVersion()));
		} catch (URISyntaxException | UpdateServerException ex) {
			// Raw type: the error body is not a VersionDto
			return new ResponseEntity(new ErrorMessageDto(ex.getMessage()),HttpStatus.CONFLICT);
		}
	}
	
	@PostMapping
	@PreAuthorize("hasRole('ADMINISTRATOR')")
	@Operation(summary = "Обновление системы")
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Успешное действие"),
			@ApiResponse(responseCode = "409", description = "Операция запрещена. Выполняется другой процесс"),
			@ApiResponse(responseCode = "500", description = "Внутренняя ошибка сервера")
	})
	public ResponseEntity<HttpStatus> update(){
		try {
			// Java requires this narrower ServerStatusException handler to come before the catch
			// of Exception, and it answers 409 where the generic handler would answer 500.
			softwareUpdateBean.doUpdate();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch(ServerStatusException ex) {
			log.error(ex.toString(), ex);
			// The body carries the exception's error code rather than its message, unlike the
			// other error responses in this controller.
			return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()),HttpStatus.CONFLICT);
		} catch (Exception ex) {
			log.error(ex.toString(), ex);
			// Prefers the cause's message, so a wrapped failure reports the underlying reason: an
			// exception wrapping one with message "timeout" yields "timeout". Without a cause, the
			// outer message is used.
			String message = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
			return new ResponseEntity(new ErrorMessageDto(message), HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	@GetMapping("/progress")
	@PreAuthorize("hasRole('ADMINISTRATOR')")
	@Operation(summary = "Получение состояния обновления")
	@ApiResponse(responseCode = "200", description = "Успешное действие")
	public ResponseEntity<UpdateProgressDto> getUpdateProgress(){
		// No exception is caught here, so a failure in getStatus is left to Spring's default error
		// handling.
		return ResponseEntity.ok(new UpdateProgressDto(updateExecutorBean.getStatus()));
	}
	
	@GetMapping("/download/progress")
	@PreAuthorize("hasRole('ADMINISTRATOR')")
	@Operation(summary = "Получение состояния загрузки")
	@ApiResponse(responseCode = "200", description = "Успешное действие")
	public ResponseEntity<DownloadProgressDto> getDownloadProgress(){
		// The downloader already supplies the DTO, so it is returned unchanged.
		return ResponseEntity.ok(updateDownloaderBean.getDownloadProgress());
	}
	
	@PostMapping("/download")
	@PreAuthorize("hasRole('ADMINISTRATOR')")
	@Operation(summary = "Загрузка последней версии СПО")
	@ApiResponses({
		@ApiResponse(responseCode = "200", description = "Успешное действие"),
		@ApiResponse(responseCode = "409", description = "Операция запрещена. Выполняется другой процесс")
	})
	public ResponseEntity<HttpStatus> downloadLatestAvailableVersion() {
	  try {
		  // Only ServerStatusException is mapped, to 409; any other unchecked exception propagates
		  // out of the handler.
		  softwareUpdateBean.downloadLatestAvailableVersion();
	  }catch(ServerStatusException ex) {
		  log.error(ex.toString(), ex);
		  return new ResponseEntity(new ErrorMessageDto(ex.getErrorCode()), HttpStatus.CONFLICT);
	  }
	  return new ResponseEntity<>(HttpStatus.OK);
	}

	/**
	 * Spring supplies the three beans through this only constructor, which is why the fields can
	 * be final.
	 */
	public UpdateController(final SoftwareUpdateBean softwareUpdateBean, final UpdateExecutorBean updateExecutorBean,
			final UpdateDownloaderBean updateDownloaderBean) {
		this.softwareUpdateBean = softwareUpdateBean;
		this.updateExecutorBean = updateExecutorBean;
		this.updateDownloaderBean = updateDownloaderBean;
	}
}
