/*
 * Immutable pair of total and free space figures for a disk, fixed by the constructor.
 */
package ru.solnovex.spo.primitives;

public class DiskSpaceInfo {
	private final long total;

	public long getTotal() {
		return this.total;
	}

	public long getFree() {
		return this.free;
	}

	private final long free;

	public DiskSpaceInfo(final long total, final long free) {
		this.total = total;
		this.free = free;
	}
}
