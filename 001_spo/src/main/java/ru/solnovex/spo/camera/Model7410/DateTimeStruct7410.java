/*
 * Holds a camera date and time with the year counted from 2000 and a 0-based month, and turns it
 * into six bytes or into date and time text.
 */
package ru.solnovex.spo.camera.Model7410;

import java.util.Calendar;
import java.util.Date;

/**
 * Дата/время камеры 7410: 6 байт (год - 2000, месяц 1-12, день, час, мин, сек).
 * Формат предположительный (по разбору ответа Packet7410_GetDateTime), не проверен на камере.
 */
public class DateTimeStruct7410 {
	private final int year; // лет после 2000
	private final int month; // 0-11
	private final int day;
	private final int hour;
	private final int min;
	private final int sec;

	public DateTimeStruct7410(int year, int month, int day, int hour, int min, int sec) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.min = min;
		this.sec = sec;
	}

	public DateTimeStruct7410(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// compile keeps only the low 8 bits of this offset, so years from 2000 to 2255 fit before
		// the value wraps.
		year = c.get(Calendar.YEAR) - 2000;
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		sec = c.get(Calendar.SECOND);
	}

	public byte[] compile() {
		// month + 1 turns the stored 0-based month into 1 to 12, so Calendar month 0 goes out as
		// byte 1.
		return new byte[] { (byte) year, (byte) (month + 1), (byte) day, (byte) hour, (byte) min, (byte) sec };
	}

	public String getDate() {
		return String.format("%04d-%02d-%02d", 2000 + year, month + 1, day);
	}

	public String getTime() {
		return String.format("%02d:%02d:%02d", hour, min, sec);
	}
}
