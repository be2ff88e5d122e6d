package ru.solnovex.spo.camera.Model7410;

import java.util.Arrays;

import ru.solnovex.spo.enums.CameraResolution;

/**
 * ВНИМАНИЕ: значения команд 7410 - ЗАГЛУШКИ. Таблица команд 7410 есть только у производителя,
 * из кода её не вывести. Форма кадра взята у соседа Protocol7411: 12 байт заголовка,
 * [0] = 0x5A, [1] = команда, [4] = длина данных, [9] = 0x6C; ответ: [8] = 1 - успех.
 * LOGIN, SET_DATE, ENTER_UDISK, SET_ID, GET_ID, GET_DATE - байты команд 7411 (длина данных
 * SET_ID/SET_DATE - по пакетам 7410), остальные номера команд условные.
 * Пакеты установки значения - 13 байт, значение в последнем байте.
 */
public class Protocol7410 {
	final static public byte[] PACKET_LOGIN = new byte[] { 90, 1, 0, 0, 6, 0, 0, 0, 0, (byte) 0x6c, 0, 0 };
	final static public byte[] PACKET_SET_DATE = new byte[] { 90, 3, 0, 0, 6, 0, 0, 0, 0, (byte) 0x6C, 0, 0 };
	final static public byte[] PACKET_ENTER_UDISK = new byte[] { 90, 4, 0, 0, 0, 0, 0, 0, 0, (byte) 0x6c, 0, 0 };
	final static public byte[] PACKET_SET_ID = new byte[] { 90, 5, 72, 0, 12, 0, 0, 0, 0xC, (byte) 0x6C, (byte) 0x19, 0 };
	final static public byte[] PACKET_GET_ID = new byte[] { 84, 7, -116, 115, 14, 0, 0, 0, 5, 102, (byte) -104, (byte) -123 };
	final static public byte[] PACKET_GET_DATE = new byte[] { 90, 9, 70, 2, 0, 0, 0, 0, (byte) 0x80, (byte) 0x6C, (byte) 0x19, 0 };

	final static public byte[] PACKET_GET_BATTERY_LEVEL = frame(0x0A, 0, 12);
	final static public byte[] PACKET_GET_RESOLUTION = frame(0x0B, 0, 12);
	final static public byte[] PACKET_SET_RESOLUTION = frame(0x0C, 1, 13);
	final static public byte[] PACKET_SET_SEGMENTATION_LENGTH = frame(0x0D, 1, 13);
	final static public byte[] PACKET_SET_SOUND_LEVEL = frame(0x0E, 1, 13);
	final static public byte[] PACKET_SET_TIMEZONE = frame(0x0F, 1, 13);
	final static public byte[] PACKET_SET_GPS = frame(0x10, 1, 13);
	final static public byte[] PACKET_SET_CODEC = frame(0x11, 1, 13);
	final static public byte[] PACKET_SET_VIDEO_QUALITY = frame(0x12, 1, 13);
	final static public byte[] PACKET_SET_LOOP_RECORD = frame(0x13, 1, 13);
	final static public byte[] PACKET_SET_INFRARED = frame(0x14, 1, 13);
	final static public byte[] PACKET_SET_RECORD_WARNING = frame(0x15, 1, 13);
	final static public byte[] PACKET_SET_PRERECORDING = frame(0x16, 1, 13);

	private static byte[] frame(int command, int dataLength, int size) {
		return Arrays.copyOf(new byte[] { 90, (byte) command, 0, 0, (byte) dataLength, 0, 0, 0, 0, (byte) 0x6C }, size);
	}

	// 0x00: 480P, 0x01: 720P, 0x02: 1080P
	public static byte resolutionToId(CameraResolution cr) {
		switch (cr) {
		case CR_848x480_30P:
		case CR_800x480_30P:
			return 0;
		case CR_1280x720_30P:
		case CR_1280x720_60P:
			return 1;
		default:
			return 2;
		}
	}
}
