/*
 * Pairs a device path string with a slot identifier.
 */
package ru.solnovex.spo.web.api.v1.dto;

public record DevicePathSlotNumberDto(String path, Long slotId) {
}
