/*
 * Drives MainActivity over rows stored in the table: one card per date, newest first, inside a
 * ViewFlipper whose child 0 is the cards and child 1 the detail page of one entry. Clicking a card
 * opens its detail page, the next icon steps to the older entry, and the graph icon goes back. The
 * weight and fitness WebViews get HTML pages whose window and points are checked against times
 * parsed with DAY. A reload flag makes the resumed screen read the table again, and rows whose
 * date does not parse are left out.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home screen: browsing the cards, the graphs, and sharing. */
public class MainActivityTest extends AppTestBase {

	/**
	 * The expected millisecond times in the graph pages are built by parsing with this format in
	 * the default time zone.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private MainActivity homeWithThreeEntries() throws Exception {
		store("2024-03-05", "71", "20");
		store("2024-03-07", "72", "30");
		store("2024-03-01", "70", "10");
		return startHome();
	}

	@Test
	public void cardsOpenTheDetailPageAndStepOn() throws Exception {
		MainActivity home = homeWithThreeEntries();
		ViewGroup cards = (ViewGroup) home.findViewById(R.id.parent);
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.viewflipper);
		String[] dates = { "2024-03-07", "2024-03-05", "2024-03-01" };
		String[] weights = { "72 kg", "71 kg", "70 kg" };
		assertEquals(3, cards.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(dates[i], cardText(home, i, R.id.tv_date));
			assertEquals(weights[i], cardText(home, i, R.id.nameId));
		}

		cards.getChildAt(1).performClick();
		// Child 1 of the flipper is the detail page, filled from the clicked card's entry.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("2024-03-05", text(home, R.id.txt_date));
		assertEquals("71 kg", text(home, R.id.txt_weight));
		assertEquals("20 min", text(home, R.id.txt_fitness));

		// The next icon steps from 2024-03-05 to the older 2024-03-01.
		home.findViewById(R.id.nextImageId).performClick();
		assertEquals("2024-03-01", text(home, R.id.txt_date));
		home.findViewById(R.id.img_graph).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void aSingleEntryOpensTheDetailPageAtOnce() throws Exception {
		store("2024-03-05", "71", "20");
		MainActivity home = startHome();
		// With a single stored entry the flipper starts on its detail page, with no card to click.
		assertEquals(1, ((ViewFlipper) home.findViewById(R.id.viewflipper)).getDisplayedChild());
		assertEquals("2024-03-05", text(home, R.id.txt_date));
	}

	/** Another screen stores an entry for date and flags the reload, and the user comes back. */
	private static void reload(ActivityController<MainActivity> controller, String date) throws Exception {
		store(date, "70", "10");
		// update_pic is set to false before every test, so the resumed screen reloads only when
		// this flag is set.
		MainActivity.update_pic = true;
		controller.pause().resume();
		idle();
	}

	@Test
	public void aReloadShowsTheDetailPageForOneDayAndTheCardsForMore() throws Exception {
		store("2024-03-05", "71", "20");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		MainActivity home = controller.get();
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.viewflipper);
		reload(controller, "2024-03-05");
		// The second 2024-03-05 row still leaves one date, so the detail page stays.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("2024-03-05", text(home, R.id.txt_date));

		reload(controller, "2024-03-07");
		// A second date switches the flipper to the cards; one more row for the same date keeps it
		// there and still gives two cards.
		assertEquals(0, flipper.getDisplayedChild());
		reload(controller, "2024-03-07");
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.parent)).getChildCount());
	}

	@Test
	public void weightAndFitnessGraphsShowTheWindowOfTheSelectedDay() throws Exception {
		MainActivity home = homeWithThreeEntries();
		((ViewGroup) home.findViewById(R.id.parent)).getChildAt(1).performClick();
		WebView weight = (WebView) home.findViewById(R.id.wb_weight);
		WebView fitness = (WebView) home.findViewById(R.id.wb_fitness);
		// Tapping the weight and fitness texts shows their WebViews.
		home.findViewById(R.id.txt_weight).performClick();
		home.findViewById(R.id.txt_fitness).performClick();
		assertEquals(View.VISIBLE, weight.getVisibility());
		assertEquals(View.VISIBLE, fitness.getVisibility());

		long d5 = DAY.parse("2024-03-05").getTime(), d1 = DAY.parse("2024-03-01").getTime();
		// For the selected 2024-03-05 the window runs from six days before, 2024-02-28, to the day
		// after, 2024-03-06.
		String window = "var fromMs = " + DAY.parse("2024-02-28").getTime() + ", toMs = "
				+ DAY.parse("2024-03-06").getTime() + ", gridLines = 10;";
		String page = shadowOf(weight).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h3>Weight</h3>") && page.contains("Weight\t(Kgs)") && page.contains(window));
		// Points run newest first, and 2024-03-07 lies past the window's end, so only 2024-03-05
		// and 2024-03-01 are plotted.
		assertTrue(page.contains("var points = [[" + d5 + ",71],[" + d1 + ",70]];"));
		page = shadowOf(fitness).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h3>Fitness</h3>") && page.contains("Fitness\t(min)") && page.contains(window));
		assertTrue(page.contains("var points = [[" + d5 + ",20],[" + d1 + ",10]];"));
	}

	@Test
	public void shareSendsAScreenshot() throws Exception {
		MainActivity home = homeWithThreeEntries();
		home.findViewById(R.id.img_share).performClick();

		File shot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
		assertTrue(shot.length() > 0);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The send intent streams the file URI of the screenshot just written.
		assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aRowWhoseDateDoesNotParseIsLeftOut() throws Exception {
		// A row dated "soon" does not parse and gets neither a card nor a graph point.
		store("soon", "90", "90");
		store("2024-03-05", "71", "20");
		store("2024-03-07", "72", "30");
		MainActivity home = startHome();
		ViewGroup cards = (ViewGroup) home.findViewById(R.id.parent);
		assertEquals(2, cards.getChildCount());
		cards.getChildAt(0).performClick();
		String page = shadowOf((WebView) home.findViewById(R.id.wb_weight)).getLastLoadDataWithBaseURL().data;
		// Card 0 is 2024-03-07; its points are that day and 2024-03-05, with nothing from the
		// unparsable row.
		assertTrue(page.contains("var points = [[" + DAY.parse("2024-03-07").getTime() + ",72],["
				+ DAY.parse("2024-03-05").getTime() + ",71]];"));
	}

	@Test
	public void withNoPointsTheGraphLoadsWithThePlaceholdersItReached() throws Exception {
		MainActivity home = homeWithThreeEntries();
		((ViewGroup) home.findViewById(R.id.parent)).getChildAt(1).performClick();
		// Emptying data_weight and calling StringAppn again rebuilds the page with no points.
		home.data_weight = new StringBuffer();
		home.StringAppn();
		String page = shadowOf((WebView) home.findViewById(R.id.wb_weight)).getLastLoadDataWithBaseURL().data;
		// The window's bounds are still filled in, while gridLines and the later placeholders keep
		// their template text.
		assertTrue(page.contains("var fromMs = " + DAY.parse("2024-02-28").getTime() + ", toMs = "
				+ DAY.parse("2024-03-06").getTime() + ", gridLines = Data;"));
		assertTrue(page.contains("[fitnessData]") && page.contains("<h3>Graph Title</h3>"));
	}
}
