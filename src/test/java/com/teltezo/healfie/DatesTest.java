/*
 * Checks the date helpers that bound the graph window on both home screens, and the text
 * ChildInfo's picker writes into its date field.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The date rules behind the graph window and the date picker. */
public class DatesTest extends AppTestBase {

	@Test
	public void graphWindowCrossesMonthAndYearEnds() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// WeekDate goes six days back, 2024-01-03 to 2023-12-28 across the year end, and oneDate
		// one day forward, 2024-02-29 to 2024-03-01 in a leap year; text that does not parse gives
		// null.
		assertEquals("2023-12-28", main.WeekDate("2024-01-03"));
		assertEquals("2024-03-01", main.oneDate("2024-02-29"));
		assertEquals("2024-01-01", main.oneDate("2023-12-31"));
		assertNull(main.WeekDate("yesterday"));
		assertNull(main.oneDate("yesterday"));

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("2023-12-28", home.WeekDate("2024-01-03"));
		assertEquals("2024-01-01", home.oneDate("2023-12-31"));
		assertNull(home.WeekDate("yesterday"));
		assertNull(home.oneDate("yesterday"));
	}

	@Test
	public void pickerPadsOnlySingleDigitsAndHasNoFutureDay() {
		long before = System.currentTimeMillis();
		ChildInfo child = Robolectric.buildActivity(ChildInfo.class).setup().get();
		// Months are 0-based in updateDate: month 9 is October, shown as 10, while month 8 and day
		// 9 each get a leading zero.
		assertEquals("2023-10-10", pick(child, 2023, 9, 10));
		assertEquals("2023-09-09", pick(child, 2023, 8, 9));
		long max = ((DatePickerDialog) ShadowAlertDialog.getLatestDialog()).getDatePicker().getMaxDate();
		// The max date falls between the times before and after the screen opened, so no day after
		// today can be picked.
		assertTrue(max >= before && max <= System.currentTimeMillis());
	}
}
