/*
 * Flat, serializable view of one MediaFile's metadata for API responses. Lombok generates getters
 * and chainable setters, so the DTO can be filled either field by field or in one step through the
 * MediaFile constructor. That constructor copies every field straight across, except the three
 * timestamps, which become long values, and the download flag, which is derived.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.dc.crm.model.MediaFile;

@Schema(description = "Метаданные файла")
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class MetadataDto {

    @Schema(description = "Тип файла", example = "video")
    private String type;
    @Schema(description = "Размер файла", example = "62980096")
    private Long size;
    @Schema(description = "Время записи метаданных", example = "1689066365684")
    private Long databaseStoreTime;
    @Schema(description = "Время создания файла", example = "1689066342010")
    private Long creationTime;
    @Schema(description = "Время последнего изменения файла", example = "1689066352000")
    private Long lastModifiedTime;
    @Schema(description = "Длительность файла", example = "58990")
    private Long duration;
    @Schema(description = "Путь к файлу", example = "04.04.2023\\YUZUOj0\\Video\\YUZUOj0_default_093824.mp4")
    private String path;
    @Schema(description = "Состояние GPS-трека файла", example = "1")
    private Integer gpsTrackState;
    @Schema(description = "ФИО пользователя", example = "Иванов Иван Иванович")
    private String userName;
    @Schema(description = "Идентификатор камеры", example = "14")
    private Long cameraId;
    @Schema(description = "Ширина в пикселях", example = "848")
    private Integer width;
    @Schema(description = "Высота в пикселях", example = "480")
    private Integer height;
    @Schema(description = "Кадровая частота файла", example = "29.97")
    private String framerate;
    @Schema(description = "Флаг важности файла", example = "false")
    private Boolean importance;
    @Schema(description = "Часовой пояс", example = "Europe/Moscow")
    private String timezone;
    @Schema(description = "Код пользователя", example = "1234")
    private String userCode;
    @Schema(description = "Подразделение пользователя")
    private String userDepartment;
    @Schema(description = "Уникальный идентификтор файла")
    private UUID uuid;
    @Schema(description = "MAC-адрес терминала", example = "7C-10-C9-87-02-00")
    private String deviceMac;
    @Schema(description = "Имя терминала", example = "terminal")
    private String deviceName;
    /**
     * Never null when built from a MediaFile: the constructor sets it to true or false. It stays
     * null only after the no-argument constructor if no setter is called.
     */
    @Schema(description = "Флаг загрузки", example = "true")
    private Boolean downloadFlag;

    /**
     * Reads each MediaFile getter once and assigns the result. It keeps no reference to the
     * entity. The stored, created and last-modified values must be non-null, because getTime() is
     * called on each of them and would throw a NullPointerException on null.
     */
    public MetadataDto(MediaFile mediaFile) {
        type = mediaFile.getType();
        size = mediaFile.getSize();
        // getTime() turns each timestamp into a single long, like the millisecond-style examples
        // on these fields.
        databaseStoreTime = mediaFile.getStored().getTime();
        creationTime = mediaFile.getCreated().getTime();
        lastModifiedTime = mediaFile.getLastModifiedTime().getTime();
        duration = mediaFile.getDuration();
        path = mediaFile.getPath();
        gpsTrackState = mediaFile.getGpsTrackState();
        userName = mediaFile.getUserFullName();
        cameraId = mediaFile.getCameraId();
        width = mediaFile.getWidth();
        height = mediaFile.getHeight();
        framerate = mediaFile.getFramerate();
        // isImportant() supplies the value stored in the Boolean importance field.
        importance = mediaFile.isImportant();
        timezone = mediaFile.getTimezone();
        userCode = mediaFile.getUserCode();
        userDepartment = mediaFile.getUserDepartment();
        uuid = mediaFile.getUuid();
        deviceMac = mediaFile.getDeviceMac();
        deviceName = mediaFile.getDeviceName();
        // Only checks whether a download time is recorded: a null getDownloaded() gives false, and
        // any non-null value gives true.
        downloadFlag = mediaFile.getDownloaded() != null;
    }

}
