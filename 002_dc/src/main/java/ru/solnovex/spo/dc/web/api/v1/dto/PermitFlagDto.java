/*
 * Wraps one nullable Boolean telling whether an operator may connect the device; chained setters
 * return the instance.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

@Schema(description = "Информация о разрешение на подключение устройства оператором")
@Data
@Accessors(chain = true)
public class PermitFlagDto {
	@Schema(example = "true")
	Boolean isPermit;
	
}
