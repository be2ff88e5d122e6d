/*
 * Frees storage space by deleting the oldest media files one at a time until the free bytes on the
 * configured storage root reach a threshold. tryToFreeDiskSpace serves a pending write of sizeHint
 * bytes: it raises a storage alert, cleans only when circle cleaning is enabled in settings, and
 * reports the restored space. tryToFreeDiskSpaceByPercent serves scheduled runs: it adds a clamped
 * share of total space to the configured minimum, cleans without checking that setting, and
 * reports the freed gigabytes. Each deletion removes the file from disk first and then its record
 * through FilesControlService.
 */
package ru.solnovex.spo.dc.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.dc.constants.Constants;
import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.model.MediaFile;
import ru.solnovex.spo.dc.crm.service.FilesControlService;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.events.EventParams;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.events.EventsFactory;
import ru.solnovex.spo.dc.system.SystemService;

@Component
@RequiredArgsConstructor
public class StorageCleanerImpl implements StorageCleaner {

	private static final Logger log = LoggerFactory.getLogger(StorageCleanerImpl.class);

	private final SystemService systemService;

	private final EventsFactory eventsFactory;

	private final FilesControlService filesControlService;

	private final SettingsControlServiceImpl settingsControlServiceImpl;

	/**
	 * Runs in its own new transaction, so record deletions made here are committed apart from any
	 * caller's transaction. Example: with a 5 GB minimum, 6 GB free and a 2 GB hint, 6 - 2 = 4 is
	 * not above 5, so cleaning starts.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean tryToFreeDiskSpace(long sizeHint) {
		long minFreeSpace = calcMinFreeSpace();
		long freeSpace = getFreeSpace();
		// проверяем сразу - требуется ли расчищение места?
		if (freeSpace - sizeHint > minFreeSpace)
			return true;

		// The alert is raised whenever the quick check fails, even when cleaning is disabled; it
		// carries free space in whole gigabytes.
		createEventOnStorageAlert(freeSpace);

		// With circle cleaning off, nothing is deleted and the write is reported as not fitting.
		if (!isCleanUpEnable())
			return false;

		// расчищаем место
		freeDiskSpace(freeSpace, minFreeSpace, sizeHint);
		// формируем событие что место расчищено
		createEventOnStorageRestore(getFreeSpace());
		// проверяем остались ли проблемы с размером место для записи?
		return getFreeSpace() - sizeHint > minFreeSpace;
	}

	@Override
	public boolean tryToFreeDiskSpaceByPercent(int minFreePercent) {
		createEventOnCleanerStart();

		minFreePercent = minFreePercentCorrection(minFreePercent);
		// Example: for a total of 500,000,000,000 bytes and 10 percent, this is 50,000,000,000
		// bytes plus the configured minimum in bytes.
		long minFreeSpace = (long)(getTotalSpace() / 100.0 * minFreePercent) + calcMinFreeSpace();
		long freeSpace = getFreeSpace();

		freeDiskSpace(freeSpace, minFreeSpace);

		long newFreeSpace = getFreeSpace();

		// The freed amount is measured in gigabytes and is 0 when free space did not grow.
		createEventOnCleanerFinish(calcFreedSpace(newFreeSpace, freeSpace));

		return newFreeSpace >= minFreeSpace;
	}

	/**
	 * Scheduled cleaning has no pending write, so the hint is 0.
	 */
	private void freeDiskSpace(long freeSpace, long minFreeSpace) {
		freeDiskSpace(freeSpace, minFreeSpace, 0);
	}

	/**
	 * The entry check uses the caller's measurement, but the loop re-measures before each
	 * deletion, so no file is deleted once enough space is free. The loop ends when
	 * deleteOldestFile returns false, either because no candidate is left or because a disk
	 * deletion failed.
	 */
	private void freeDiskSpace(long freeSpace, long minFreeSpace, long sizeHint) {
		// если свободного места меньше минимально допустимого
		if (freeSpace - sizeHint < minFreeSpace) {
			log.info("CLEANUP: Making free disk space, {} < {}", freeSpace, minFreeSpace);
			do {
				if (getFreeSpace() - sizeHint >= minFreeSpace)
					return;
			} while (deleteOldestFile()); // если не вышли из цикла - делаем новый обмер свободного места
			log.info("CLEANUP: No more disk space to free!");
		}
	}

	/**
	 * The record is deleted only after the disk file is gone; deleteIfExists lets an already
	 * missing file still clear its record. On an IOException the record is kept and cleaning
	 * stops.
	 */
	private boolean deleteOldestFile() {
		MediaFile mediaFile = filesControlService.findOldestForDeletion(settingsControlServiceImpl.getSettings().getStorageRoot());
		if (mediaFile == null)
			return false;

		String fullPath = createFullPath(mediaFile);
		try {
			Files.deleteIfExists(Paths.get(fullPath));
		} catch (IOException e) {
			log.error(e.toString(), e);
			return false;
		}

		filesControlService.deleteFile(mediaFile);
		log.info("CLEANUP: file deleted: {}  by SYSTEM", mediaFile.getPath());
		return true;
	}

	private String createFullPath(MediaFile mediaFile) {
		// The full path is the storage root, then the upload folder, then the record's relative
		// path.
		return Paths.get(settingsControlServiceImpl.getSettings().getStorageRoot(), systemService.getUpload(), mediaFile.getPath()).toString();
	}

	/**
	 * Clamps the percentage to 1..90, so 0 becomes 1 and 95 becomes 90.
	 */
	private int minFreePercentCorrection(int minFreePercent) {
		if (minFreePercent < 1)
			return 1;

		if (minFreePercent > 90)
			return 90;

		return minFreePercent;
	}

	private boolean isCleanUpEnable() {
		return settingsControlServiceImpl.getSettings().isStorageCircleCleaningEnabled();
	}

	private long calcMinFreeSpace() {
		// The setting is in gigabytes and is converted to bytes here.
		return settingsControlServiceImpl.getSettings().getStorageMinFreeSpace() * Constants.GIGABYTES_TO_BYTES;
	}

	private double calcFreedSpace(long newFreeSpace, long freeSpace) {
		// Divides by 1024^3. Example: 3,221,225,472 bytes freed gives 3.0.
		return newFreeSpace > freeSpace ? ((newFreeSpace - freeSpace) / 1073741824.0) : 0;
	}

	private long getFreeSpace() {
		return systemService
				.getDiskSpaceInfo(settingsControlServiceImpl.getSettings().getStorageRoot()).getFree();
	}

	private long getTotalSpace() {
		return systemService
				.getDiskSpaceInfo(settingsControlServiceImpl.getSettings().getStorageRoot()).getTotal();
	}

	private Event createEventOnCleanerStart() {
		return eventsFactory.createEvent(Events.SCHEDULED_CLEANUP_STARTED);
	}

	private Event createEventOnCleanerFinish(double gbFeed) {
		return eventsFactory.createEvent(Events.SCHEDULED_CLEANUP_FINISHED, null, buildComment(gbFeed));
	}

	private Event createEventOnStorageAlert(Long freeSpace) {
		// Long division drops the fraction, so 5.9 GB is reported as 5.
		return eventsFactory.createEvent(Events.STORAGE_ALERT, freeSpace / Constants.GIGABYTES_TO_BYTES);
	}

	private Event createEventOnStorageRestore(Long freeSpace) {
		return eventsFactory.createEvent(Events.STORAGE_CLEARED, freeSpace / Constants.GIGABYTES_TO_BYTES);
	}

	private EventParams buildComment(double gbFeed) {
		// Keeps at most two decimals. The comma is replaced because a locale may use it as the
		// decimal separator, so 1.25 always reads "1.25".
		return EventParams.builder().comment(new DecimalFormat("#.##").format(gbFeed).replace(",", ".")).build();
	}
}
