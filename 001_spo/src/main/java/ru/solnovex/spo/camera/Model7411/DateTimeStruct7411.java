package ru.solnovex.spo.camera.Model7411;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

/**
 * Дата/время камеры 7411. Для установки (PACKET_SET_DATE, 0x24 = 36 байт данных) -
 * предположительно C struct tm: 9 x int32 LE (sec, min, hour, mday, mon 0-11, year - 1900,
 * wday, yday, isdst). Не проверено на камере. Ответ GET_DATE - 6 байт как есть.
 */
public class DateTimeStruct7411 {
	private final int year;
	private final int month; // 1-12
	private final int day;
	private final int hour;
	private final int min;
	private final int sec;

	public DateTimeStruct7411(int year, int month, int day, int hour, int min, int sec) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.min = min;
		this.sec = sec;
	}

	public DateTimeStruct7411(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		sec = c.get(Calendar.SECOND);
	}

	public byte[] compile() {
		LocalDate d = LocalDate.of(year, month, day);
		ByteBuffer buf = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(sec).putInt(min).putInt(hour).putInt(day).putInt(month - 1).putInt(year - 1900)
				.putInt(d.getDayOfWeek().getValue() % 7).putInt(d.getDayOfYear() - 1).putInt(0);
		return buf.array();
	}

	public String getDate() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	public String getTime() {
		return String.format("%02d:%02d:%02d", hour, min, sec);
	}
}
