/*
 * Contract for downloading a camera's files to a destination, optionally as a dry run.
 */
package ru.solnovex.spo.downloader;

import ru.solnovex.spo.primitives.UsbCamera;

public interface IFileDownloader {
  boolean doDownload(UsbCamera cam, String dst, boolean dryRun);
}
