/*
 * Flat row telling whether a user may access a group, identified by id and name. The primitive
 * access flag defaults to false, and the setters chain.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Schema(description = "Доступ пользователя к группе")
public class GroupAccessDto {

    @Schema(description = "Идентификатор группы")
    private Long id;
    @Schema(description = "Название группы")
    private String name;
    @Schema(description = "Флаг доступа")
    private boolean access;
}
