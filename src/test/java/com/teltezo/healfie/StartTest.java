/*
 * Launches the app through the package's launch intent, as a launcher would, with a MobileApi
 * server running and Services.URL pointed at it. It then checks that MainActivity opens with its
 * add, login and share icons shown. It does not extend AppTestBase, so none of that set-up
 * applies.
 */
package com.teltezo.healfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MobileApi;

/** The start: launches the app through its launcher intent, with the mobile API stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainActivity() throws Exception {
		MobileApi api = MobileApi.start("demo@healfie.test", "healfie");
		Services.URL = api.url();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.teltezo.healfie");
			// The class comes from the launch intent's component, so the test follows whichever
			// activity the manifest marks as the launcher.
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();

			assertEquals(MainActivity.class, activity.getClass());
			for (int id : new int[] { R.id.img_add, R.id.img_hm, R.id.img_share }) {
				assertTrue(activity.findViewById(id).isShown());
			}
		} finally {
			// Stopping in finally frees the server's port even when an assertion fails.
			api.stop();
		}
	}
}
