/*
 * Holder for a file's creation and modification timestamps and video duration, with Lombok
 * accessors.
 */
package ru.solnovex.spo.primitives;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FileAttributes {
	private Timestamp creationTime;
	private Timestamp lastModifiedTime;
	private long duration; // Длительность видео
}
