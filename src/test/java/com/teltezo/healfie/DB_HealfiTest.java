package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules of the table that every job reads and writes. */
public class DB_HealfiTest extends AppTestBase {

	@Test
	public void insertReturnsTheNewIdAndMinusOneWithoutDateTime() throws Exception {
		assertEquals(1, store("2024-03-05", "71", "20"));
		assertEquals(2, store("2024-03-06", "71", "20"));
		DB_Healfi db = new DB_Healfi(RuntimeEnvironment.getApplication()).open();
		assertEquals(-1, db.insert_data("", "70", "no", "2024-03-07", "", "", null, "", null));
		db.close();
		assertEquals(2, rows().getCount());
	}

	@Test
	public void homeKeepsOneRowPerDateNewestFirst() throws Exception {
		store("2024-03-05", "71", "20");
		store("2024-03-07", "72", "30");
		store("2024-03-05", "73", "40");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ViewGroup cards = (ViewGroup) home.findViewById(R.id.parent);
		assertEquals(2, cards.getChildCount());
		assertEquals("2024-03-07", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_date)).getText());
		assertEquals("2024-03-05", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_date)).getText());
	}
}
