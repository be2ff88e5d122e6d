/*
 * Error body with an optional numeric code and a text. It is built from a bare message, which
 * leaves code null, or from an ErrorCodes entry, which gives its code and description, or from a
 * license status that is first mapped to an ErrorCodes entry.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus;
import ru.solnovex.spo.dc.web.api.v1.errors.ErrorCodes;

@Data
@NoArgsConstructor
@Schema(description = "Сообщение об ошибке")
public class ErrorMessageDto {

    @Schema(description = "Код ошибки", example = "1007")
    private Integer code;

    @Schema(description = "Текст ошибки")
    private String message;

    public ErrorMessageDto(String message) {
        this.message = message;
    }

    public ErrorMessageDto(ErrorCodes errorCode) {
        this.code = errorCode.getCode();
        this.message = errorCode.getDescription();
    }

    /**
     * Four statuses have their own error code and every other status falls to NO_LICENSE; for
     * example, LKS_EXPIRED gives LICENSE_EXPIRED. A null status throws NullPointerException in the
     * switch.
     */
    public ErrorMessageDto(LicenseKeyStatus status) {
        this(switch (status) {
            case LKS_EXPIRED -> ErrorCodes.LICENSE_EXPIRED;
            case LKS_WRONG_MAC -> ErrorCodes.LICENSE_WRONG_MAC;
            case LKS_READ_ERROR -> ErrorCodes.LICENSE_READ_ERROR;
            case LKS_REMOTE_ERROR -> ErrorCodes.LICENSE_REMOTE_ERROR;
            default -> ErrorCodes.NO_LICENSE;
        });
    }
}
