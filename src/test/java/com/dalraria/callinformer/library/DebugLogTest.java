/*
 * Robolectric tests of the debug log, built on the ring, phoneState, prefs and settings helpers of
 * CallTestBase. One test turns debugging on, rings and hangs up under a shifted default zone and
 * checks the log's 24-hour stamps. It then pads the file so the next ring posts notification 2,
 * whose intent opens DebugReporter; accepting its dialog mails the log, deletes it and turns
 * debugging off. The other test opens the reporter from settings on an empty log.
 */
package com.dalraria.callinformer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugLogTest extends CallTestBase {

	@Test
	public void callsAreLoggedInTwentyFourHourTimeAndAFullLogIsOfferedForSending() throws Exception {
		prefs.edit().putBoolean("prefEnableDebugging", true).commit();
		TimeZone saved = TimeZone.getDefault();
		// A zone where it is now 15:00 to 15:59, which a 12-hour clock writes as 03.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset lands in -12..+11 and always gives a local hour of 15; with utcHour 10,
		// (15-10+36)%24-12 = 5 gives GMT+05:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
		try {
			ring("5559876543");
			phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
		}
		finally {
			// Restored in finally so a failing call cannot leave other tests in the shifted zone.
			TimeZone.setDefault(saved);
		}
		String log = new String(Files.readAllBytes(app.getFileStreamPath("debug.log").toPath()));
		assertTrue(log.contains("******* BEGIN EVENT *******"));
		assertTrue(log.contains("-> HIDE request"));
		Matcher stamps = Pattern.compile("(?m)^\\d{4}-\\d\\d-\\d\\d (\\d\\d):\\d\\d:\\d\\d> (state|callState): ").matcher(log);
		int stamped = 0;
		// Allows 16 because the hour can roll over mid-test; a 12-hour clock would write 03 and
		// fail.
		for (; stamps.find(); stamped++) assertTrue(stamps.group(), stamps.group(1).matches("1[56]"));
		assertEquals(4, stamped);

		FileOutputStream pad = app.openFileOutput("debug.log", Context.MODE_APPEND);
		// Enlarges the log so that the next ring posts the log-full notification with id 2.
		pad.write(new byte[15000]);
		pad.close();
		ring("5559876543");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification full = shadowOf(nm).getNotification(2);
		Intent reporter = shadowOf(full.contentIntent).getSavedIntent();
		assertEquals(DebugReporter.class.getName(), reporter.getComponent().getClassName());

		Robolectric.buildActivity(DebugReporter.class, reporter).setup();
		// The reporter must hold no open descriptor on the log once it is set up.
		assertEquals(0, openDescriptors("debug.log"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send Debug Log?", shadowOf(offer).getTitle());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("******* BEGIN EVENT *******"));
		assertFalse(app.getFileStreamPath("debug.log").exists());
		// Checked with default true, so the assertion passes only if the preference was stored as
		// false.
		assertFalse(prefs.getBoolean("prefEnableDebugging", true));
	}

	@Test
	public void settingsEntryOpensTheReporterWhichSaysAnEmptyLogIsEmpty() {
		CallInformerPrefs settings = openSettings();
		click(settings, "prefSendDebugLog");
		Intent reporter = shadowOf(app).getNextStartedActivity();
		assertEquals(DebugReporter.class.getName(), reporter.getComponent().getClassName());

		Robolectric.buildActivity(DebugReporter.class, reporter).setup();
		assertEquals("Debug Log Empty!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
