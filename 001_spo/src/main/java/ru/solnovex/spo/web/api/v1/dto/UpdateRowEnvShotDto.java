/*
 * Immutable carrier of a last id and two integer counts.
 */
package ru.solnovex.spo.web.api.v1.dto;

public record UpdateRowEnvShotDto(Long lastId, int sizeList, int countUpdate) {
}
