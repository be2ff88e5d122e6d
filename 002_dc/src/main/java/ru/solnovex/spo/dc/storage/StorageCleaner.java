package ru.solnovex.spo.dc.storage;

/**
 * Расчищает место в хранилище
 *
 */
public interface StorageCleaner {

	/**
	 * Расчищает минимальный свободный процент места в хранилище, согласно процента который передан в параметре
	 * @param minFreePercent минимальный процент свободного места
	 * @return успешность выполнения
	 */
	boolean tryToFreeDiskSpaceByPercent(int minFreePercent);

	/**
	 * Метод пытается расчистить место для записи в параметре
	 * Расчищает место, если меньше минимально допустимого значения
	 *
	 * @param sizeHint желаемый размер для записи в файл
	 * @return успешность выполнения
	 */
	boolean tryToFreeDiskSpace(long sizeHint);

}
