/*
 * Recursive group tree marked with a user's access. Each node has the group id, parent id, name
 * and a boxed access flag, the group's devices with their own flags, and its child groups as
 * nested UserAccessTreeDto nodes.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Дерево групп и устройств с доступом пользователя")
public class UserAccessTreeDto {

    @Schema(description = "Идентификатор группы")
    private Long groupId;
    @Schema(description = "Идентификатор родительской группы")
    private Long parentId;
    @Schema(description = "Название группы")
    private String name;
    @Schema(description = "Флаг доступа к группе")
    private Boolean access;
    @Schema(description = "Устройства группы")
    private List<UserAccessDeviceDto> devices;
    @Schema(description = "Дочерние группы")
    private List<UserAccessTreeDto> groups;
}
