/*
 * Checks GetAge on dates computed from today's Calendar, so the tests hold whatever day they run.
 * The asserted values show that getAge counts days, positive for past dates and negative for
 * future ones.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** The sign rules that the forms' date checks rest on; the month is 0-based as a DatePicker gives it. */
public class GetAgeTest {

	/**
	 * Returns the year, 0-based month and day of today shifted by the given number of days,
	 * leaving month and year rollovers to Calendar.
	 */
	private static int[] plusDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) };
	}

	@Test
	public void pastTodayAndFuture() {
		int[] today = plusDays(0), yesterday = plusDays(-1), tomorrow = plusDays(1);
		assertEquals(0, GetAge.getAge(today[0], today[1], today[2]));
		assertEquals(1, GetAge.getAge(yesterday[0], yesterday[1], yesterday[2]));
		assertEquals(-1, GetAge.getAge(tomorrow[0], tomorrow[1], tomorrow[2]));
		// Only the sign of getAgeExpiry is asserted, not its size.
		assertTrue(GetAge.getAgeExpiry(yesterday[0], yesterday[1], yesterday[2]) > 0);
		assertTrue(GetAge.getAgeExpiry(tomorrow[0], tomorrow[1], tomorrow[2]) < 0);
	}

	@Test
	public void monthIsZeroBased() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR) - 1;
		// 1 January and 1 February of last year lie 31 days apart.
		assertEquals(31, GetAge.getAge(year, 0, 1) - GetAge.getAge(year, 1, 1));
	}
}
