/*
 * Drives the add-entry flow from the home screen. Clicking the add icon starts ChildInfo, whose
 * form gets a camera photo, weight, fitness fields, intensity and date before it is saved; the
 * stored row and the resumed home screen are then checked. The home controller is paused while
 * ChildInfo runs and resumed afterwards, as when the user comes back to it. A second case shows
 * that saving without a photo only raises a toast and writes no row.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding an entry through ChildInfo, opened from the home screen's add icon. */
public class ChildInfoTest extends AppTestBase {

	/**
	 * ChildInfo is built from the intent the add icon's click really started, so it runs with
	 * whatever the home screen sent, and the assertion checks that the icon leads there.
	 */
	private ChildInfo openFromHome(ActivityController<MainActivity> home) {
		home.get().findViewById(R.id.img_add).performClick();
		Intent started = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ChildInfo.class.getName(), started.getComponent().getClassName());
		// Pausing home here lets the later resume() act as the user's return once ChildInfo has
		// finished.
		home.pause();
		return Robolectric.buildActivity(ChildInfo.class, started).setup().get();
	}

	@Test
	public void cameraPhotoEntryIsStoredAndShown() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ChildInfo child = openFromHome(home);

		child.findViewById(R.id.img_pf).performClick();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Choose a image", chooser.getTitle());
		// Item 0 of the chooser is expected to start the camera, which the next assertion checks
		// through the intent-for-result it fired.
		chooser.clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(child).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Answers the capture request the way a plain camera capture does, with a small bitmap
		// under the "data" extra; the saved photo path checked below shows ChildInfo wrote it out
		// as a JPEG file.
		shadowOf(child).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

		((EditText) child.findViewById(R.id.et_weight)).setText("72.5");
		// The fitness fields stay hidden until the more link is clicked.
		child.findViewById(R.id.txt_more).performClick();
		assertEquals(View.VISIBLE, child.findViewById(R.id.ll_fittype).getVisibility());
		((EditText) child.findViewById(R.id.et_fittype)).setText("Running");
		((EditText) child.findViewById(R.id.et_min)).setText("30");
		// This click is what makes the stored fitness_intensity read "Moderate".
		child.findViewById(R.id.tv_moderate).performClick();
		// DatePickerDialog counts months from 0, so month 2 is March and the field reads
		// 2024-03-07.
		assertEquals("2024-03-07", pick(child, 2024, 2, 7));
		child.findViewById(R.id.txt_save).performClick();
		assertTrue(child.isFinishing());

		// Exactly one row, unsent (status "no"), holding each typed and picked value as a string.
		Cursor row = rows();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("72.5", row.getString(row.getColumnIndex("weight_kg")));
		assertEquals("no", row.getString(row.getColumnIndex("status")));
		assertEquals("2024-03-07", row.getString(row.getColumnIndex("date")));
		assertEquals("Running", row.getString(row.getColumnIndex("fitness_type")));
		assertEquals("30", row.getString(row.getColumnIndex("fitness_min")));
		assertEquals("Moderate", row.getString(row.getColumnIndex("fitness_intensity")));
		String photo = row.getString(row.getColumnIndex("selfie_image"));
		// The photo must land in a Healfi folder on external storage, as an existing .jpg file.
		assertTrue(photo.startsWith(Environment.getExternalStorageDirectory() + "/Healfi/"));
		assertTrue(photo.endsWith(".jpg") && new File(photo).isFile());

		// With this one entry stored, the resumed home screen shows it on its detail page, the
		// weight followed by " kg".
		home.resume();
		idle();
		assertEquals("2024-03-07", text(home.get(), R.id.txt_date));
		assertEquals("72.5 kg", text(home.get(), R.id.txt_weight));
	}

	@Test
	public void saveWithoutPhotoIsRefused() {
		ChildInfo child = openFromHome(Robolectric.buildActivity(MainActivity.class).setup());
		((EditText) child.findViewById(R.id.et_weight)).setText("70");
		child.findViewById(R.id.txt_save).performClick();

		// Without a photo the save stops at a toast: the activity stays open and the table stays
		// empty.
		assertEquals("Please Enter the image", ShadowToast.getTextOfLatestToast());
		assertFalse(child.isFinishing());
		assertEquals(0, rows().getCount());
	}
}
