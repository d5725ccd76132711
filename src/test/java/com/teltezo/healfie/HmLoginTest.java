/*
 * Drives HmLogin, opened by the home screen's login icon, against the MobileApi server that
 * ApiTestBase starts with one account. A good login uploads the stored rows with status "no" as
 * weight and fitness entries, toasts the upload answer and closes the screen. Empty fields, a
 * refused password and a lost network each stop before anything is uploaded. The server's recorded
 * logins, weights and fitness entries show what was sent.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the home screen's login icon uploads the unsent entries. */
public class HmLoginTest extends ApiTestBase {

	private HmLogin openFromHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The click is checked only through the intent it started, which is then used to build
		// HmLogin.
		home.findViewById(R.id.img_hm).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(HmLogin.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(HmLogin.class, started).setup().get();
	}

	private static void logIn(HmLogin login, String user, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_loginbn).performClick();
		// Runs whatever the click left queued on the main looper before the checks look at toasts,
		// errors or finishing.
		idle();
	}

	@Test
	public void loginUploadsTheUnsentEntriesAndCloses() throws Exception {
		store("2024-03-05", "71", "20");
		store("2024-03-07", "72", "30");
		HmLogin login = openFromHome();
		logIn(login, "ann@example.com", "secret");

		// One login request, for the typed e-mail.
		assertEquals(Collections.singletonList("ann@example.com"), api.logins());
		// Each stored row becomes one weight entry with date and unit, in the order stored; the
		// exact text match also fixes the key order.
		assertEquals(Arrays.asList("{\"date\":\"2024-03-05\",\"unit\":\"71\"}",
				"{\"date\":\"2024-03-07\",\"unit\":\"72\"}"), strings(api.weights("ann@example.com")));
		// Each row also gives one fitness entry with date, minutes, intensity and type.
		assertEquals(Arrays.asList(
				"{\"date\":\"2024-03-05\",\"minutes\":\"20\",\"intense\":\"Light\",\"type\":\"Walking\"}",
				"{\"date\":\"2024-03-07\",\"minutes\":\"30\",\"intense\":\"Light\",\"type\":\"Walking\"}"),
				strings(api.fitness("ann@example.com")));
		// The toast is the server's answer to the upload: two weights plus two fitness entries
		// make 4.
		assertEquals("Saved 4 entries", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	/**
	 * JSONObject does not compare by content, so the entries are turned into their JSON text
	 * before the lists are compared.
	 */
	private static List<String> strings(List<JSONObject> objects) {
		String[] out = new String[objects.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = objects.get(i).toString();
		}
		return Arrays.asList(out);
	}

	@Test
	public void emptyFieldsSetTheirErrorsAndSendNothing() {
		HmLogin login = openFromHome();
		logIn(login, "", "secret");
		assertEquals("Please enter user name", ((EditText) login.findViewById(R.id.et_username)).getError());
		// The first attempt leaves the screen open, so the same screen is reused; since both
		// checks fail, the server never sees a login.
		logIn(login, "ann@example.com", "");
		assertEquals("Please enter password", ((EditText) login.findViewById(R.id.et_password)).getError());
		assertTrue(api.logins().isEmpty());
	}

	@Test
	public void aRefusedLoginToastsTheServerMessageAndUploadsNothing() throws Exception {
		store("2024-03-05", "71", "20");
		HmLogin login = openFromHome();
		logIn(login, "ann@example.com", "wrong");

		// The toast repeats the server's refusal message, and the screen stays open with no weight
		// sent.
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(api.weights("ann@example.com").isEmpty());
		assertFalse(login.isFinishing());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() {
		HmLogin login = openFromHome();
		// With no active network reported, the login shows a dialog instead of calling the server;
		// the expected message keeps its trailing space.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		logIn(login, "ann@example.com", "secret");

		assertEquals("Please check your network connection ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(api.logins().isEmpty());
	}

	@Test
	public void onlyUnsentRowsAreUploaded() throws Exception {
		store("2024-03-05", "71", "20");
		DB_Healfi db = new DB_Healfi(RuntimeEnvironment.getApplication()).open();
		// A row with status "yes" counts as sent and is skipped, so only the 2024-03-05 weight
		// goes up.
		db.insert_data("", "72", "yes", "2024-03-07", "Walking", "30", "Light", "", "now");
		db.close();
		logIn(openFromHome(), "ann@example.com", "secret");
		assertEquals(Collections.singletonList("{\"date\":\"2024-03-05\",\"unit\":\"71\"}"),
				strings(api.weights("ann@example.com")));
	}

	@Test
	public void nothingIsSentWhenNoRowIsUnsent() {
		HmLogin login = openFromHome();
		logIn(login, "ann@example.com", "secret");
		// With no unsent rows the last toast is the login's own welcome message, not an upload
		// count, and the screen still closes.
		assertEquals("Welcome ann@example.com", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}
}
