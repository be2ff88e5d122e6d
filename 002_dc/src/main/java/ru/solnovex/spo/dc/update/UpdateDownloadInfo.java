/*
 * Snapshot of the downloader's state: running flag, target file path, success.
 */
package ru.solnovex.spo.dc.update;

public record UpdateDownloadInfo(boolean downloadInProgress, String filename, boolean success)
{}
