/*
 * Copies a licensing-layer LicenseInfo into an immutable snapshot for the web API, with schema
 * annotations that describe each field in the generated docs. Every field is final and is set once
 * in the constructor, so the object never changes afterwards. The three dates are stored as the
 * long returned by getTime(), with 0 standing for a missing date.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import ru.solnovex.spo.licensing.primitives.LicenseInfo;

@Schema(description = "Дескриптор лицензии")
public class LicenseInfoDto {
    @Schema(description = "Статус лицензии", example = "true")
    private final boolean valid;
    @Schema(description = "Флаг истечения лицензии", example = "false")
    private final boolean expired;
    @Schema(description = "Флаг несоответствия лицензии  и MAC-адресу терминала", example = "false")
    private final boolean wrongMac;
    @Schema(description = "Имя файла с лицензией на терминале")
    private final String fileName;

    /**
     * Holds the issue date as the source date's getTime() value, or 0 when that date is null;
     * expire and ts below follow the same rule.
     */
    @Schema(description = "Дата выпуска лицензии")
    private final long generated;

    @Schema(description = "Дата окончания лицензии")
    private final long expire;

    @Schema(description = "Адрес владельца лицензии")
    private final String ownerAddress;

    @Schema(description = "Имя, кому выдана лицензия")
    private final String ownerName;

    @Schema(description = "Дата активации лицензии на терминале")
    private final long ts;

    @Schema(description = "MAC-адрес, к которому привязана лицензия")
    private final String mac;


    /**
     * Reads each value from licenseInfo once; a null licenseInfo throws NullPointerException on
     * the first call. String fields are copied as returned, so they may be null.
     */
    public LicenseInfoDto(LicenseInfo licenseInfo) {
        this.valid = licenseInfo.isValid();
        this.expired = licenseInfo.isExpired();
        this.wrongMac = licenseInfo.isWrongMac();
        this.fileName = licenseInfo.getFileName();
        // A null date maps to 0, so a client cannot tell a missing date from one whose getTime()
        // is 0; for example, a license with no issue date yields generated == 0.
        this.generated = licenseInfo.getGenerated() == null ? 0 : licenseInfo.getGenerated().getTime();
        this.expire = licenseInfo.getExpire() == null ? 0 : licenseInfo.getExpire().getTime();
        this.ownerAddress = licenseInfo.getOwnerAddress();
        this.ownerName = licenseInfo.getOwnerName();
        this.ts = licenseInfo.getTs() == null ? 0 : licenseInfo.getTs().getTime();
        this.mac = licenseInfo.getMac();
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isWrongMac() {
        return wrongMac;
    }

    public String getFileName() {
        return fileName;
    }

    public long getGenerated() {
        return generated;
    }

    public long getExpire() {
        return expire;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public long getTs() {
        return ts;
    }

    public String getMac() {
        return mac;
    }
}
