/*
 * Drives Home, the list form of the home screen. Three stored rows are listed newest first;
 * tapping one shows its graph and details and cuts the list to the older rows. Tapping the graph
 * brings back the full list, and the share icon sends a screenshot.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The list form of the home screen. */
public class HomeTest extends AppTestBase {

	private static String rowDate(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row view for that position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txt_date)).getText().toString();
	}

	@Test
	public void listShowsAnEntrysGraphAndShares() throws Exception {
		store("2024-03-05", "71", "20");
		store("2024-03-07", "72", "30");
		store("2024-03-01", "70", "10");
		Home home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class)).setup().get();
		idle();
		ListView list = (ListView) home.findViewById(R.id.lv_list);
		View graph = home.findViewById(R.id.il_grapg);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2024-03-07", rowDate(list, 0));
		assertEquals("2024-03-05", rowDate(list, 1));
		assertEquals("2024-03-01", rowDate(list, 2));
		assertEquals(View.GONE, graph.getVisibility());

		// Taps row 1, the 2024-03-05 entry.
		list.getAdapter().getView(1, null, list).findViewById(R.id.fl_linr).performClick();
		// until the trimmed list is handed over with its notice, the list view's adapter keeps its rows
		assertEquals(3, list.getAdapter().getCount());
		idle();
		// After the looper drains, the graph holds 2024-03-05; its window ends the day after, so
		// 71 is plotted and 72 from 2024-03-07 is not.
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals("2024-03-05", text(home, R.id.txt_date));
		assertEquals("71 kg", text(home, R.id.txt_weight));
		assertEquals("20 min", text(home, R.id.txt_fitness));
		String page = shadowOf((WebView) home.findViewById(R.id.wb_weight)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h3>Weight</h3>") && page.contains(",71],[") && !page.contains(",72]"));
		// The list now holds only the row older than the selected one, 2024-03-01.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2024-03-01", rowDate(list, 0));

		graph.performClick();
		assertEquals(View.GONE, graph.getVisibility());
		assertEquals(3, list.getAdapter().getCount());

		home.findViewById(R.id.img_share).performClick();
		// Sharing writes screenshot.png to external storage and wraps an image/jpeg send intent in
		// a chooser.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "screenshot.png").length() > 0);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}
}
