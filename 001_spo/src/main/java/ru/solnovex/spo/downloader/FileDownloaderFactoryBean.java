/*
 * Supplies the file downloader for a camera: every call returns the UsbFileDownloader injected
 * into this instance, whatever camera is passed, and the prototype scope gives each injection
 * point its own factory.
 */
package ru.solnovex.spo.downloader;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.primitives.UsbCamera;

@Component
@Scope(value = SCOPE_PROTOTYPE)
@RequiredArgsConstructor
public class FileDownloaderFactoryBean {
  private final UsbFileDownloader usbFileDownloader;

  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public IFileDownloader getDownloader(UsbCamera cam) {
    return usbFileDownloader;
  }
}
