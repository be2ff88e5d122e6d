/*
 * Request body carrying a list of device identifiers, with accessors, equals, hashCode and
 * toString generated by Lombok @Data.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(description = "Запрос на добавление устройств пользователю")
public class DeviceIdsRequestDto {

    List<Long> deviceIds;

}
