package com.bralavo;

import java.util.Calendar;

/**
 * Date checks of the forms. The month is 0-based, as a DatePicker gives it. Both return the days
 * from the date to today: above 0 in the past, 0 for today, below 0 in the future.
 */
public class GetAge {

	public static int getAge(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month, day);
		Calendar today = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		now.clear();
		now.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// Rounded, so a daylight-saving hour between the two dates does not change the count.
		return (int) Math.round((now.getTimeInMillis() - date.getTimeInMillis()) / 86400000.0);
	}

	public static int getAgeExpiry(int year, int month, int day) {
		return getAge(year, month, day);
	}
}
