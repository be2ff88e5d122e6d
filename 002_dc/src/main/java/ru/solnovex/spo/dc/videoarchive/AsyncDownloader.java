/*
 * Prototype-scoped Spring component that, for one terminal, looks up a file UUID by the terminal
 * name and passes it to the downloader obtained from the factory bean. With @Async the work runs
 * on Spring's executor when called through the Spring proxy. The returned future always completes
 * with the terminal name, whether or not a download was started.
 */
package ru.solnovex.spo.dc.videoarchive;

import java.util.UUID;
import java.util.concurrent.Future;

import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.FileUuidRequestDto;
import ru.solnovex.spo.dc.crm.model.Device;
import ru.solnovex.spo.dc.crm.service.FilesControlService;

@Component
@Scope("prototype")
public class AsyncDownloader {
    private final FilesControlService filesControlService;
    private final VideoArchiveDownloaderFactoryBean videoArchiveDownloaderFactoryBean;

    @Async
    public Future<String> downloadFile(final Device terminal) {
        final VideoArchiveDownloader downloader = videoArchiveDownloaderFactoryBean.getDownloader();
        // Returns without work when there is no downloader or no UUID was found; the caller cannot
        // tell these cases apart from the result.
        if(null != downloader) {
            final UUID uuid = filesControlService.findFileUUIDForAutoDownload(terminal.getName());
            if(uuid != null) {
                // The target path is the terminal's MAC followed by a slash, so a MAC value M
                // becomes "M/".
                final FileUuidRequestDto fileUuidRequestDto = new FileUuidRequestDto()
                        .setFileUuid(uuid)
                        .setPath(terminal.getMac() + "/");
                downloader.handle(fileUuidRequestDto);
            }
        }
        return new AsyncResult<>(terminal.getName());
    }

    public AsyncDownloader(final FilesControlService filesControlService,
                           final VideoArchiveDownloaderFactoryBean videoArchiveDownloaderFactoryBean) {
        this.filesControlService = filesControlService;
        this.videoArchiveDownloaderFactoryBean = videoArchiveDownloaderFactoryBean;
    }
}
