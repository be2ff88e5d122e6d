/*
 * Carries the metadata of one recorded camera file through the API, with the @Schema texts and
 * examples feeding the OpenAPI description. It can be filled field by field through Lombok
 * setters, which return this under chain = true so calls can be chained. It can also be built in
 * one step from a CamFile entity and a User. The display name, terminal MAC and terminal name come
 * in as separate arguments, while timestamps become Long values and the file UUID becomes text.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.model.User;

@Data()
@NoArgsConstructor()
@AllArgsConstructor()
@Accessors(chain = true)
@Schema(description = "Метаданные файла")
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

    @Schema(description = "Имя пользователя", example = "Иванов Иван Иванович")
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

    @Schema(description = "UUID файла", example = "84a1ca41-989c-46fb-8df8-3366749a1ac7")
    private String uuid;

    @Schema(description = "MAC-адрес терминала", example = "7C-10-C9-87-02-00")
    private String deviceMac;

    @Schema(description = "Имя терминала", example = "terminal")
    private String deviceName;

    /**
     * Both camFile and user must be non-null, and so must the store, creation and modification
     * times and the file UUID, since each is dereferenced here.
     */
    public MetadataDto(CamFile camFile, String type, User user, String userName, String mac,String name){
        this.type = type;
        this.size = camFile.getSize();
        // Each timestamp is read through getTime() into a Long, the millisecond form the schema
        // examples show.
        this.databaseStoreTime = camFile.getStoreTime().getTime();
        this.creationTime = camFile.getCreationTime().getTime();
        this.lastModifiedTime = camFile.getLastModifiedTime().getTime();
        this.duration = camFile.getDuration();
        this.path = camFile.getPath();
        // The cast converts the entity's state value to int, which is then boxed into the Integer
        // field.
        this.gpsTrackState = (int) camFile.getGpsTrackState();
        // The displayed name comes from the argument, not from user; only the code and department
        // are read from user below.
        this.userName = userName;
        this.cameraId = camFile.getCameraId();
        this.width = camFile.getWidth();
        this.height = camFile.getHeight();
        this.framerate = camFile.getFramerate();
        this.importance = camFile.getImportance();
        this.timezone = camFile.getTimezone();
        this.userCode = user.getCode();
        this.userDepartment = user.getDepartment();
        this.uuid = camFile.getFileUuid().toString();
        // The terminal's MAC and name come only from the arguments.
        this.deviceMac = mac;
        this.deviceName = name;
    }

}
