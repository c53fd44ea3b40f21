/*
 * Checks the app as it is started from outside: the activity named in the launch intent is built
 * by class name, and the service it asks for is started. A ringing broadcast is then sent through
 * the application to reach the receiver. After the main looper runs, the service request that the
 * receiver made is started, and the overlay must show the unknown number formatted as
 * 555-987-6543.
 */
package com.dalraria.callinformer.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as its host does: the launcher opens the settings, a ringing call reaches the receiver. */
public class AppStartTest extends CallTestBase {

	@Test
	public void launcherOpensTheSettingsAndARingingCallShowsTheCaller() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity settings = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + settings.getClass().getSimpleName() + ": " + settings.getTitle());
		startService(shadowOf(app).getNextStartedService());

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra("incoming_number", "5559876543"));
		idle();
		startService(shadowOf(app).getNextStartedService());

		System.out.println("Overlay: " + overlayText().getText());
		assertEquals("555-987-6543", overlayText().getText().toString());
	}
}
