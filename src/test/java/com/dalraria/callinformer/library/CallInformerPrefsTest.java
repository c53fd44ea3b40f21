/*
 * Drives the settings screen the way a user would and checks both what it stores in the default
 * SharedPreferences and what the overlay then shows on a ring. Each test opens CallInformerPrefs
 * through openSettings and clicks entries through its list. It then works their dialogs or the
 * positioner activity, and rings an unknown number so the overlay reads the stored values. The
 * last test checks that a trace from a crash after the settings have run is offered for mailing
 * once.
 */
package com.dalraria.callinformer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalraria.callinformer.library.util.ScreenPositioner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CallInformerPrefsTest extends CallTestBase {
	/**
	 * Each name is a boolean entry stored under "pref" plus the name, with its default taken from
	 * the boolean resource "defaultpref" plus the name.
	 */
	static final String[] SWITCHES = {"ShowName", "ShowNickname", "ShowPhoneticName", "ShowNumber", "ShowNumberType",
			"ShowOrganization", "ShowTitle", "ShowEmail", "ShowEmailDomainOnly", "ShowFullAddress", "ShowCity", "ShowState",
			"ShowCountry", "ShowCountryIfNoState", "ShowContactGroups", "IncludeDefaultGroups", "ShowNotes", "LimitNotesLength",
			"ViewContactPage", "ShowNoInfoMsg", "FillScreenWidth", "DismissOnAnswer", "ShowOnOutgoing", "AllowTouches",
			"EnableDebugging"};

	@Test
	public void settingsScreenHoldsEveryEntryWithItsDefaults() throws Exception {
		CallInformerPrefs settings = openSettings();
		Resources res = app.getResources();

		Intent idleStart = service.getIntent();
		// Opening the settings starts the service with the idle call state and the number
		// 0000000000.
		assertEquals("0000000000", idleStart.getStringExtra("com.dalraria.callinformer.library.PHONENUMBER"));
		assertEquals(TelephonyManager.EXTRA_STATE_IDLE, idleStart.getStringExtra("com.dalraria.callinformer.library.CALL_STATE"));

		for (String name : SWITCHES) {
			// The resource id is found by reflection on R.bool, so a switch without a default
			// resource fails with NoSuchFieldException.
			boolean byDefault = res.getBoolean(R.bool.class.getField("defaultpref" + name).getInt(null));
			assertNotNull(name, settings.findPreference("pref" + name));
			// Reading with the opposite fallback makes a missing key fail rather than pass by
			// chance.
			assertEquals(name, byDefault, prefs.getBoolean("pref" + name, !byDefault));
		}
		assertEquals(res.getInteger(R.integer.defaultFontSize), prefs.getInt("prefFontSize2", 0));
		assertEquals(res.getColor(R.color.defaultBGColor), prefs.getInt("prefBGColor", 0));
		assertNotNull(settings.findPreference("prefVerticalOffset2"));
		assertEquals("1.0", settings.findPreference("aboutVersion").getSummary());
		assertNull(settings.findPreference("aboutBuyStandardButton"));

		click(settings, "aboutMoreAppsButton");
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/search?q=pub:\"Example Developer\"", store.getDataString());

		// With activity checking on, a start that no activity matches throws, so the second click
		// must take the toast path.
		shadowOf(app).checkActivities(true);
		click(settings, "aboutMoreAppsButton");
		assertEquals(res.getString(R.string.errMarketAppNotFound2), ShadowToast.getTextOfLatestToast());
	}

	void chooseColour(CallInformerPrefs settings, String key, String colour) {
		click(settings, key);
		AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference(key)).getDialog();
		((EditText) dialog.findViewById(R.id.color_picker_view)).setText(colour);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void chosenColoursAreStoredShownAndUsedByTheOverlay() {
		CallInformerPrefs settings = openSettings();
		chooseColour(settings, "prefFontColor2", "#FF00FF00");
		chooseColour(settings, "prefBGColor", "#80112233");

		// The stored ints match the hex text digit for digit, alpha first, and the summaries echo
		// the text.
		assertEquals(0xFF00FF00, prefs.getInt("prefFontColor2", 0));
		assertEquals(0x80112233, prefs.getInt("prefBGColor", 0));
		assertEquals("#FF00FF00", settings.findPreference("prefFontColor2").getSummary());
		assertEquals("#80112233", settings.findPreference("prefBGColor").getSummary());

		ring("5559876543");
		assertEquals(0xFF00FF00, overlayText().getCurrentTextColor());
		assertEquals(0x80112233, ((ColorDrawable) overlayText().getBackground()).getColor());
	}

	@Test
	public void chosenFontSizeIsStoredAndUsedByTheOverlay() {
		CallInformerPrefs settings = openSettings();
		click(settings, "prefFontSize2");
		AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference("prefFontSize2")).getDialog();
		((SeekBar) dialog.findViewById(R.id.FS_SeekBar)).setProgress(20);
		int chosen = Integer.parseInt(((TextView) dialog.findViewById(R.id.FS_SeekBarValue)).getText().toString());
		// setTextSize takes scaled pixels, so 28 sp is converted for this display before it is
		// compared with the pixel sizes of the preview and the overlay.
		float chosenPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, chosen, app.getResources().getDisplayMetrics());
		assertEquals(chosenPixels, ((TextView) dialog.findViewById(R.id.FS_TextPreview)).getTextSize(), 0.01);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(chosen, prefs.getInt("prefFontSize2", 0));
		// Guards against a pass in which the stored value merely equals the default.
		assertTrue(chosen != app.getResources().getInteger(R.integer.defaultFontSize));
		ring("5559876543");
		assertEquals(chosenPixels, overlayText().getTextSize(), 0.01);
	}

	@Test
	public void draggedPositionIsStoredAndUsedByTheOverlay() {
		CallInformerPrefs settings = openSettings();
		click(settings, "prefVerticalOffset2");
		Intent positioner = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenPositioner.class.getName(), positioner.getComponent().getClassName());

		ScreenPositioner screen = Robolectric.buildActivity(ScreenPositioner.class, positioner).setup().get();
		View root = screen.findViewById(R.id.VP_Root);
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 110, 0));
		// The press at y 110 and the move to y 260 shift the box by 150; for a box starting at y
		// 100 this stores 260 - (110 - 100) = 250, as asserted below.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 260, 0));
		assertTrue(shadowOf(screen).clickMenuItem(R.id.VPMenuDone));

		assertEquals(250, prefs.getInt("prefVerticalOffset2", 0));
		assertTrue(screen.isFinishing());
		ring("5559876543");
		// The overlay window's y layout parameter carries the stored offset.
		assertEquals(250, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).y);
	}

	@Test
	public void crashTraceIsOfferedOnceForEmailing() throws Exception {
		openSettings();
		// Throwing in a separate thread reaches the default uncaught-exception handler without
		// failing the test thread.
		Thread crash = new Thread(() -> { throw new IllegalStateException("overlay crashed"); });
		crash.start();
		crash.join();

		openSettings();
		// No descriptor on stack.trace may still be open once the trace has been read for the
		// offer.
		assertEquals(0, openDescriptors("stack.trace"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send Error Report?", shadowOf(offer).getTitle());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: overlay crashed"));
		// Sending the report deletes the file, so the third opening below finds no trace.
		assertFalse(app.getFileStreamPath("stack.trace").exists());

		openSettings();
		// Only the one offer dialog has been shown over the whole test, so the third opening
		// offers nothing.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
