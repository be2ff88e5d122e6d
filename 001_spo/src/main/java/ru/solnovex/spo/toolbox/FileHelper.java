/*
 * Reads text files and builds storage paths for camera video files. makeDstFilePath looks up the
 * CRM camera and its user by the USB camera uid and reads the file's creation time from its
 * attributes. It then forms a relative path date/uid/Video/name, where the name joins the uid, the
 * user name, the time and the date with underscores and keeps the entry's extension in lower case.
 */
package ru.solnovex.spo.toolbox;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.service.CameraControlService;
import ru.solnovex.spo.crm.service.UserControlService;
import ru.solnovex.spo.exceptions.FileNotFoundException;
import ru.solnovex.spo.log.SlotLoggerFactory;
import ru.solnovex.spo.primitives.UsbCamera;
import ru.solnovex.spo.web.api.v1.ui.text.UserNameCreator;

@Component
@AllArgsConstructor
public class FileHelper {

    private final SimpleDateFormat STORAGE_TIME_FORMAT = new SimpleDateFormat("HHmmss");
    private final String DEFAULT = "default";
    private final String VIDEO = "Video";
    private final SimpleDateFormat STORAGE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    private final SimpleDateFormat STORAGE_DATE_FORMAT_FOR_NAME = new SimpleDateFormat("ddMMyyyy");

    private final CameraControlService cameraControlService;
    private final UserControlService userControlService;
    private final SystemHelper systemHelper;
    private final UserNameCreator userNameCreator;

    /**
     * Decodes all bytes with the given charset; a missing path throws the project's own
     * FileNotFoundException, not the java.io one.
     */
    public String readFile(String path, Charset encoding) throws Exception {
        Path filePath = Paths.get(path);
        if (Files.exists(filePath)) {
            byte[] encoded = Files.readAllBytes(filePath);
            return new String(encoded, encoding);
        }
        throw new FileNotFoundException();
    }

    public String normalizeFilePath(String path) {
        // Turns backslash separators into forward slashes, so a\b\c.mp4 becomes a/b/c.mp4.
        return path.replace("\\", "/");
    }

    public Path makeDstFilePath(UsbCamera camera, Path entry) throws IOException {
        Camera cam = cameraControlService.findByUid(camera.getUid());
        User user = userControlService.getUserByCamera(cam);
        Logger logger = getLog(camera);
        // Starting from an empty path keeps the result relative.
        Path dstPath = Paths.get("");
        // The creation time sets both the date folder and the time and date parts of the file
        // name.
        Date createdAt = systemHelper.getFileAttributes(logger, entry).getCreationTime();
        logger.info("TZ: createdAt={}", createdAt);

        // For uid 12, user part U and time 14:07:09, the name is 12_U_140709_ followed by the
        // ddMMyyyy date and the extension.
        String newFileName = getNewFileName(
                camera, userNameCreator.makeFullUserNameForFilename(user), createdAt, entry);
        dstPath = dstPath.resolve(STORAGE_DATE_FORMAT.format(createdAt));
        dstPath = dstPath.resolve(camera.getUid());    // папка по номеру камеры
        dstPath = dstPath.resolve(VIDEO);    // папка Video
        dstPath = dstPath.resolve(newFileName);

        return dstPath;
    }

    private String getNewFileName(UsbCamera camera, String userName, Date createdAt, Path entry) {
        // FilenameUtils returns an empty extension when there is none, and the name then ends in a
        // bare dot.
        String extension = FilenameUtils.getExtension(entry.toString()).toLowerCase();
        StringJoiner sj = new StringJoiner("_")
                .add(camera.getUid())
                .add(userName)
                .add(STORAGE_TIME_FORMAT.format(createdAt))
                .add(STORAGE_DATE_FORMAT_FOR_NAME.format(createdAt))
                ;
        return sj + "." + extension;
    }

    /**
     * Gets the logger for this camera from SlotLoggerFactory.
     */
    private static Logger getLog(UsbCamera camera) {
        return SlotLoggerFactory.get(camera);
    }
}
