/*
 * Describes a system employee by id, name parts, department and code for API documentation and
 * responses.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

/**
 * Lombok adds only getters, and the class declares no setters or constructor arguments. An
 * instance created with new therefore has every field null.
 */
@Getter
@Schema(description = "Дескриптор ФИО сотрудников системы")
public final class UserInfoDto {
    @Schema(description = "Уникальный идентификатор сотрудника")
    private Long id;

    @Schema(description = "Имя сотрудника")
    private String firstName;

    @Schema(description = "Фамилия сотрудника")
    private String lastName;

    @Schema(description = "Отчество сотрудника")
    private String patronymic;

    @Schema(description = "Наименование подразделения")
    private String department;

    @Schema(description = "Код")
    private String code;
}
