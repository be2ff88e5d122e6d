/*
 * Immutable pair of total and free disk space figures, read through generated getters.
 */
package ru.solnovex.spo.dc.storage;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class DiskSpaceInfo {

	private final long total;

	private final long free;

}
