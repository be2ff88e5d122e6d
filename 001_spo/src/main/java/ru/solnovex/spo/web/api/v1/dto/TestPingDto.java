/*
 * Holds a test ping target, made of a data-center instance name, IP address and port, all kept as
 * strings, with Lombok-generated accessors.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Тестовый пинг ЦОД")
public class TestPingDto {

    @Schema(description = "Имя устройства", example = "device 1")
    private String dcInstanceName;

    @Schema(description = "IP-адрес ЦОД", example = "192.168.0.1")
    private String dcIP;

    @Schema(description = "Порт ЦОД", example = "8080")
    private String dcPort;
}
