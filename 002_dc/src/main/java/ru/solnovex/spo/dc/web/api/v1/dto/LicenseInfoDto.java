/*
 * Flattens a LicenseInfo into a JSON-friendly descriptor holding validity, expiry and MAC-mismatch
 * flags, file name, owner details, activation time and bound MAC. The copying constructor is the
 * usual way in, while the all-args and no-args constructors from Lombok also allow building it
 * field by field.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import ru.solnovex.spo.dc.licensing.primitives.LicenseInfo;

@Schema(description = "Дескриптор лицензии")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseInfoDto {

	public LicenseInfoDto(LicenseInfo licenseInfo) {
		this.valid=licenseInfo.isValid();
		this.expired=licenseInfo.isExpired();
		this.wrongMac=licenseInfo.isWrongMac();
		this.fileName = licenseInfo.getFileName();
		// Issue and expiry times become the Long from getTime(), kept as null when the source has
		// none, so clients get a number rather than a date string.
		this.generated = licenseInfo.getGenerated() != null ? licenseInfo.getGenerated().getTime() : null;
		this.expire = licenseInfo.getExpire() != null ? licenseInfo.getExpire().getTime() : null;
		this.ownerAddress = licenseInfo.getOwnerAddress();
		this.ownerName = licenseInfo.getOwnerName();
		// Activation time stays a Timestamp, unlike the two dates above, so it serializes in the
		// form shown by its example.
		this.activated = licenseInfo.getActivated();
		this.mac=licenseInfo.getMac();
	}

	@Schema(description = "Статус лицензии", example = "true")
    private boolean valid;
	
	@Schema(description = "Флаг истечения лицензии", example = "false")
    private boolean expired;
    
	@Schema(description = "Флаг несоответствия лицензии  и MAC-адресу устройства", example = "false")
    private boolean wrongMac;
    
    @Schema(description = "Имя файла с лицензией на устройстве")
    private String fileName;
    
    @Schema(description = "Дата выпуска лицензии")
    private Long generated;

    @Schema(description = "Дата окончания лицензии")
    private Long expire;

    @Schema(description = "Адрес владельца лицензии")
    private String ownerAddress;
    
    @Schema(description = "Имя, кому выдана лицензия")
    private String ownerName;
    
    @Schema(description = "Дата активации лицензии", example = "2022-09-06T07:46:59.794+00:00")
    private Timestamp activated;
    
    @Schema(description = "MAC-адрес, к которому привязана лицензия")
    private String mac;
    
	
}
