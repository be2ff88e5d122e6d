/*
 * Empty class; @Data adds only equals, hashCode and toString.
 */
package ru.solnovex.spo.web.api.v1.dto;

import lombok.Data;

@Data
public class FileDto {
}
