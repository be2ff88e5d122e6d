package ru.solnovex.spo.primitives;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
public class ReturnCameraInfo {

	// id Свободной ячейки управляющей возвратом
	private long freeBoxId;
	// Количество таких свободных ячеек
	private int maxFreeCount;
}
