package ru.solnovex.spo.cleaner;

public interface StorageCleaner {
    /**
     * Try to free local disk space
     *
     * @param sizeHint requested disk space in bytes
     * @return true - freed successfully | false - failed
     */
    boolean tryToFreeDiskSpace(long sizeHint);

}
