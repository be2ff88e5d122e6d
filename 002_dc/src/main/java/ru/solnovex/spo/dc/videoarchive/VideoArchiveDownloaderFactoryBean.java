/*
 * Prototype-scoped Spring holder that receives a VideoArchiveDownloader through its constructor
 * and hands out that same instance.
 */
package ru.solnovex.spo.dc.videoarchive;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VideoArchiveDownloaderFactoryBean {
    private final VideoArchiveDownloader videoArchiveDownloader;

    /**
     * AsyncDownloader still checks the result for null before use.
     */
    public VideoArchiveDownloader getDownloader() {
        return videoArchiveDownloader;
    }

    public VideoArchiveDownloaderFactoryBean(final VideoArchiveDownloader videoArchiveDownloader) {
        this.videoArchiveDownloader = videoArchiveDownloader;
    }
}
