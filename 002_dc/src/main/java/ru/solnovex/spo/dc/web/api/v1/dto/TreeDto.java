/*
 * Recursive tree of groups. Each node holds a group's id, order, parent id and name, the device
 * summaries in that group, and its child groups as further TreeDto nodes.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Дерево групп и устройств")
public class TreeDto {

    @Schema(description = "Идентификатор группы")
    private Long groupId;
    @Schema(description = "Порядок группы")
    private Integer groupOrder;
    @Schema(description = "Идентификатор родительской группы")
    private Long parentId;
    @Schema(description = "Название группы")
    private String name;
    @Schema(description = "Устройства группы")
    private List<ShortDeviceDto> devices;
    @Schema(description = "Дочерние группы")
    private List<TreeDto> groups;
}
