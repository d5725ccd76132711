package com.teltezo.healfie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up: the app's tasks run in place, and entries are stored as ChildInfo stores them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void runTasksInPlace() {
		// AsyncTasks run on the calling thread, so their database and network work is done once
		// the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The flag is static, so a true left by an earlier test would otherwise reach this one.
		MainActivity.update_pic = false;
	}

	/** Stores an unsent entry with a real JPEG, through DB_Healfi. */
	static long store(String date, String weight, String minutes) throws IOException {
		// The file is named after the date, so two entries for one date share one photo file.
		File photo = new File(Environment.getExternalStorageDirectory(), date + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		DB_Healfi db = new DB_Healfi(RuntimeEnvironment.getApplication()).open();
		// The status "no" marks the row unsent, which is the state HmLogin uploads; the id
		// returned is -1 when the insert fails.
		long id = db.insert_data("", weight, "no", date, "Walking", minutes, "Light", photo.getPath(), "now");
		db.close();
		return id;
	}

	static Cursor rows() {
		// The open call matters only because the query goes through the static DB_Healfi.db.
		new DB_Healfi(RuntimeEnvironment.getApplication()).open();
		return DB_Healfi.db.rawQuery("select * from healfi_user", null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Starts the home screen and lets its loading task finish. */
	static MainActivity startHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The loading task posts its result to the main looper, so the cards exist only after
		// idling.
		idle();
		return home;
	}

	/** A text of the home screen's card at index. */
	static String cardText(MainActivity home, int index, int id) {
		ViewGroup card = (ViewGroup) ((ViewGroup) home.findViewById(R.id.parent)).getChildAt(index);
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/** Picks a day in ChildInfo's date picker; returns what the date field then shows. */
	static String pick(ChildInfo child, int year, int month, int day) {
		child.findViewById(R.id.et_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// Months count from 0, as in Calendar: (2024, 2, 7) is 7 March 2024.
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		return text(child, R.id.et_date);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
