/*
 * Group summary with id, name, parent id and order. It is built either empty or by copying the
 * matching four getters of a Group.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.dc.crm.model.Group;

@Data
@NoArgsConstructor
@Schema(description = "Краткая информация о группе")
public class ShortGroupDto {

    @Schema(description = "Идентификатор группы")
    private Long id;
    @Schema(description = "Название группы")
    private String name;
    @Schema(description = "Идентификатор родительской группы")
    private Long parentId;
    @Schema(description = "Порядок группы")
    private Integer groupOrder;

    /**
     * No value is converted on copy. A null group throws NullPointerException at the first getter.
     */
    public ShortGroupDto(Group group) {
        id = group.getId();
        name = group.getName();
        parentId = group.getParentId();
        groupOrder = group.getGroupOrder();
    }
}
