/*
 * Checks the healfi_user table through DB_Healfi and the home screen: ids from insert and its -1
 * failure value, one card per date with the newest first, and opening a table left at version 3.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules of the table that every screen reads and writes. */
public class DB_HealfiTest extends AppTestBase {

	@Test
	public void insertReturnsTheNewIdAndMinusOneWithoutDateTime() throws Exception {
		// Ids count up from 1 in an empty table, so the second insert returns 2.
		assertEquals(1, store("2024-03-05", "71", "20"));
		assertEquals(2, store("2024-03-06", "71", "20"));
		DB_Healfi db = new DB_Healfi(RuntimeEnvironment.getApplication()).open();
		// With null in the intensity and last positions the insert yields -1 and adds nothing, as
		// the count of 2 shows.
		assertEquals(-1, db.insert_data("", "70", "no", "2024-03-07", "", "", null, "", null));
		db.close();
		assertEquals(2, rows().getCount());
	}

	@Test
	public void homeKeepsOneRowPerDateNewestFirst() throws Exception {
		store("2024-03-05", "71", "20");
		store("2024-03-07", "72", "30");
		// A second row for 2024-03-05 still gives only two cards.
		store("2024-03-05", "73", "40");
		MainActivity home = startHome();
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.parent)).getChildCount());
		assertEquals("2024-03-07", cardText(home, 0, R.id.tv_date));
		assertEquals("2024-03-05", cardText(home, 1, R.id.tv_date));
	}

	@Test
	public void aDatabaseOfAnOlderVersionIsUpgraded() throws Exception {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("Healfi");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL(DB_Healfi.CREATE_TABLE_HEALFI);
		// A file already at version 3 with the table in it must still accept a store, and the id 1
		// shows the table then starts empty.
		old.setVersion(3);
		old.close();
		assertEquals(1, store("2024-03-05", "71", "20"));
		assertEquals(1, rows().getCount());
	}
}
