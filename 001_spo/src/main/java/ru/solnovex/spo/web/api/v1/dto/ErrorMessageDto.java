/*
 * Error body with a numeric code and text, built from an ErrorCodes constant, a bare message, or a
 * license status mapped to a license error code.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.licensing.primitives.LicenseKeyStatus;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

@Data
@NoArgsConstructor
@Schema(description = "Сообщение об ошибке")
public class ErrorMessageDto {
    @Schema(description = "Код ошибки")
    private Integer code;
    @Schema(description = "Текст ошибки")
    private String message;

    public ErrorMessageDto(ErrorCodes errorCode) {
        this.code = errorCode.getCode();
        this.message = errorCode.getDescription();
    }

    /**
     * Leaves code null, so only the message is sent.
     */
    public ErrorMessageDto(String message) {
        this.message = message;
    }

    public ErrorMessageDto(LicenseKeyStatus status) {
        this(toErrorCode(status));
    }

    /**
     * Null and any status without its own case become NO_LICENSE (1017); LKS_EXPIRED, for example,
     * becomes LICENSE_EXPIRED with code 1018 and its text.
     */
    private static ErrorCodes toErrorCode(LicenseKeyStatus status) {
        if (status == null) {
            return ErrorCodes.NO_LICENSE;
        }
        switch (status) {
            case LKS_EXPIRED:
                return ErrorCodes.LICENSE_EXPIRED;
            case LKS_WRONG_MAC:
                return ErrorCodes.LICENSE_WRONG_MAC;
            case LKS_READ_ERROR:
                return ErrorCodes.LICENSE_READ_ERROR;
            case LKS_REMOTE_ERROR:
                return ErrorCodes.LICENSE_REMOTE_ERROR;
            default:
                return ErrorCodes.NO_LICENSE;
        }
    }
}
