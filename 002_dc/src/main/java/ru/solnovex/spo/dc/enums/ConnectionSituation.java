/*
 * Lists the outcomes of a device connecting or disconnecting, each with a Russian description read
 * through the Lombok getter getDescription().
 */
package ru.solnovex.spo.dc.enums;

import lombok.Getter;

@Getter
public enum ConnectionSituation {

	CONNECT_NEW_DEVICE("Запоминает новое устройство и работает с ним"),

	CONNECT_OLD_DEVICE("Работает с известным ему устройством"),

	CONNECT_DEVICE_WITH_NEW_NAME("Запоминает новое имя, связанное с mac-адресом (переименование)"),

	CONNECT_DELETED_DEVICE("Сбрасывает флаг удаления и работает с устройством (отмена удаления)"),

	/**
	 * Works by device name: a known name that arrives with a different mac-address replaces the
	 * stored address. CONNECT_DEVICE_WITH_NEW_NAME is the reverse case: it keeps the mac-address
	 * and records a new name.
	 */
	CONNECT_DEVICE_WITH_NEW_MAC("Меняет старый mac-адрес, соответствующий имени устройства на новый"),

	DISCONNECT_BY_MAC("Прерывает связь с устройством из-за неверного mac-адреса"),

	DISCONNECT_BY_NAME("Прерывает связь с устройством из-за некорректного имени"),

	CONNECT_BY_OPERATOR("Разрешена работа с устройством оператором"),

	BLOCK_BY_OPERATOR("Запрещена работа с устройством оператором"),

	BLOCK_BY_LICENSE("Блокирует работу с устройством из-за версии устройства/лицензии"),

	DISCONNECT_BY_DEVICE("Устройство инициировало прерывание связи");

	private final String description;

	ConnectionSituation(final String description) {
		this.description = description;
	}
	
}
