/*
 * Serves filtered archive metadata queries and copies one stored file to external media. An export
 * looks up the file's relative path by UUID and takes the first external root reported by
 * SystemHelper. It then copies storage-root/path to external-root+path, recreating the directories
 * and replacing any earlier copy. A missing record or missing external root raises
 * FileNotFoundException, and an I/O failure is logged and rethrown as OperationFailedException.
 */
package ru.solnovex.spo.services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.closed.api.v1.dto.ClosedV1FilteredMetadataRequestDto;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.exceptions.OperationFailedException;
import ru.solnovex.spo.system.SystemDetector;
import ru.solnovex.spo.toolbox.SystemHelper;

@Service
@AllArgsConstructor
public class ArchiveService {

    private static final Logger log = LoggerFactory.getLogger(ArchiveService.class);

    private final Config config;
    private final SystemHelper systemHelper;
    private final SystemDetector systemDetector;
    private final FileControlService fileControlService;

    public List<CamFile> findArchiveData(ClosedV1FilteredMetadataRequestDto request) {
        return fileControlService.findFilesByParameters(request);
    }

    public void exportToFlash(String uuid) {
        String externalPath  = findExternalPath(uuid);
        String camPath = findCamPath(uuid);
        // The storage side is always joined with "/", whatever the OS, while the external side is
        // joined to camPath with no separator.
        String filePath = config.getSettings().getStorageRoot() + "/" + camPath;
        // This cuts the directory part of camPath at the last separator for the OS:
        // "cam1/2020/a.mp4" gives num 9 and path "cam1/2020/". With no separator num is -1, path
        // is "", and the file lands directly in the external root.
        int num = systemDetector.isWindows() ? camPath.lastIndexOf('\\') : camPath.lastIndexOf('/');

        String path = camPath.substring(0, num + 1);

        try {
            // Deleting first is needed because Files.copy without REPLACE_EXISTING fails when the
            // target exists.
            Files.deleteIfExists(Paths.get(externalPath + camPath));
            // createDirectories does nothing for directories that already exist.
            Files.createDirectories(Paths.get(externalPath + path));
            Files.copy(Paths.get(filePath), Paths.get(externalPath + camPath));
        } catch (IOException ex) {
            log.error(ex.toString(), ex);
            throw new OperationFailedException("Ошибка записи файла на внешний носитель");
        }
    }

    private String findExternalPath(String uuid) {
        List<String> paths = systemHelper.findCopcamPaths();

        if (paths.isEmpty()) {
            log.error("External path not found for uuid: {}", uuid);
            throw new FileNotFoundException();
        }

        // Only the first of the reported external paths is used.
        return paths.get(0);
    }

    private String findCamPath(String uuid) {
        // A malformed uuid makes UUID.fromString throw IllegalArgumentException, which is not
        // caught here.
        CamFile file = fileControlService.findByUuid(UUID.fromString(uuid));

        if (null == file) {
            log.error("File not found for uuid: {}", uuid);
            throw new FileNotFoundException();
        }

        return file.getPath();
    }
}
