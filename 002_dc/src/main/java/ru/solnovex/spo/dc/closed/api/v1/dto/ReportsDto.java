/*
 * Declares an empty data type with no fields or methods.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto;

public class ReportsDto {
}
