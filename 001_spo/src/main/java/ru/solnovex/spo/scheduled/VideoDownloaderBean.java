/*
 * Every 500 ms after the previous run ends, runs one video download pass through
 * VideoDownloaderHelperBean inside a transaction, logging any failure rather than rethrowing it.
 */
package ru.solnovex.spo.scheduled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.downloader.VideoDownloaderHelperBean;

@Component
public class VideoDownloaderBean
{
    private static final Logger log = LoggerFactory.getLogger(VideoDownloaderBean.class);
    private final VideoDownloaderHelperBean videoDownloaderHelperBean;

    @Scheduled(fixedDelay = 500)
    @Transactional
    public void doDownload()
    {
        try
        {
            // An exception caught here never leaves the method, so by itself it does not make this
            // method's transaction roll back.
            videoDownloaderHelperBean.doDownload();
        }
        catch (Exception e)
        {
            log.error("download failed", e);
        }
    }

    public VideoDownloaderBean(final VideoDownloaderHelperBean videoDownloaderHelperBean)
    {
        this.videoDownloaderHelperBean = videoDownloaderHelperBean;
    }
}
