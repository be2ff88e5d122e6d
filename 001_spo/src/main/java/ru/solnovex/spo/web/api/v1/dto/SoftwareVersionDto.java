/*
 * Holds a version string and its SHA-256 value as text.
 */
package ru.solnovex.spo.web.api.v1.dto;

import lombok.Data;

@Data
public class SoftwareVersionDto {
    private String version;
    private String sha256;
}
