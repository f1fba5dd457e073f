package com.lannera.challenges.helperclasses;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * True when the date falls on the current calendar day of the default time zone.
	 */
	public static boolean isToday(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
