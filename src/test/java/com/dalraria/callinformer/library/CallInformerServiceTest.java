/*
 * Checks what CallInformerService shows for calls, using rows put into the contacts provider and
 * call broadcasts that the base class passes through PhoneStateReceiver. Tests set preferences
 * before ringing. They then read the single overlay's text, size, colours and window y, or check
 * that the overlay is gone and the service has stopped itself. Preferences the tests leave
 * untouched keep their defaults, and the expected texts depend on those defaults.
 */
package com.dalraria.callinformer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;

public class CallInformerServiceTest extends CallTestBase {
	static final String ADA = "5551234567";

	/**
	 * Contact 7 gets one row of each kind plus two groups, one without a system id and one with,
	 * so the effect of the default-group setting can be seen.
	 */
	void addAda() {
		addData(7, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Ada Lovelace");
		addData(7, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, "Countess");
		addData(7, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, ADA, Phone.TYPE, Phone.TYPE_MOBILE);
		addData(7, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Analytical Engines", Organization.TITLE, "Programmer");
		addData(7, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ada@engines.example");
		addData(7, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, "12 St James's Square, London, England, UK",
				StructuredPostal.CITY, "London", StructuredPostal.REGION, "England", StructuredPostal.COUNTRY, "UK");
		addData(7, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, addGroup("Friends", null));
		addData(7, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, addGroup("My Contacts", "Contacts"));
		addData(7, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Met at the Royal Society");
	}

	@Test
	public void ringingCallFromAContactShowsItsDetailsInTheSettingsLook() {
		addAda();
		prefs.edit().putInt("prefFontSize2", 22).putInt("prefFontColor2", Color.YELLOW)
				.putInt("prefBGColor", 0x80112233).putInt("prefVerticalOffset2", 150).commit();

		ring(ADA);

		TextView text = overlayText();
		// The lines run in this order: name, nickname, type and formatted number, title, company,
		// email, city and region, groups, note. Under these settings the country UK is not shown,
		// and My Contacts is dropped as a default group.
		assertEquals("Ada Lovelace\nCountess\nMobile: 555-123-4567\nProgrammer\nAnalytical Engines\n"
				+ "ada@engines.example\nLondon, England\n[Friends]\nMet at the Royal Society", text.getText().toString());
		// 22 is a size in scaled pixels, converted for this display before it is compared with the
		// pixel size.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
		assertEquals(Color.YELLOW, text.getCurrentTextColor());
		assertEquals(0x80112233, ((ColorDrawable) text.getBackground()).getColor());
		assertEquals(150, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).y);
	}

	@Test
	public void detailLinesFollowTheirSettings() {
		// Contact 8 covers the less common paths: phonetic parts, a custom phone label, a
		// free-text address and a note with a private part.
		addData(8, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Kenji Sato",
				StructuredName.PHONETIC_GIVEN_NAME, "Kenji", StructuredName.PHONETIC_FAMILY_NAME, "Satou");
		addData(8, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5550001111", Phone.TYPE, Phone.TYPE_CUSTOM, Phone.LABEL, "Boat");
		addData(8, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "kenji@harbour.example");
		addData(8, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, "Pier 4, berth 2");
		addData(8, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, addGroup("Sailing", null));
		addData(8, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, addGroup("My Contacts", "Contacts"));
		addData(8, Note.CONTENT_ITEM_TYPE, Note.NOTE, "<private>code 1234</private>Keeps the boat at the north end of the marina by the fuel dock");
		prefs.edit().putBoolean("prefShowPhoneticName", true).putBoolean("prefShowEmailDomainOnly", true)
				.putBoolean("prefIncludeDefaultGroups", true).commit();

		ring("5550001111");
		// The expected text has the phonetic given and family names joined, the custom label Boat,
		// only the email's domain, and the free-text address as is. Both groups appear since
		// default groups are included, and the note has its private-tagged part removed and is cut
		// short with an ellipsis.
		assertEquals("Kenji Sato\nKenji Satou\nBoat: 555-000-1111\nharbour.example\nPier 4, berth 2\n"
				+ "[Sailing, My Contacts]\nKeeps the boat at the north end of the marina...", overlayText().getText().toString());
	}

	@Test
	public void addressLineFollowsTheCityStateAndCountryRules() {
		addData(9, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, "1 Main St, Springfield, IL, USA",
				StructuredPostal.CITY, "Springfield", StructuredPostal.REGION, "IL", StructuredPostal.COUNTRY, "USA");
		addData(9, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5552223333", Phone.TYPE, Phone.TYPE_HOME);
		// Settings pile up through the loop, since none is reset. Country on, with
		// country-if-no-state still on, hides the country while a state exists, and turning that
		// off shows it. Then the state and the city are hidden in turn, and finally the full
		// address replaces the parts.
		String[][] rules = {
				{"prefShowCountry", "true", "Springfield, IL"},
				{"prefShowCountryIfNoState", "false", "Springfield, IL, USA"},
				{"prefShowState", "false", "Springfield, USA"},
				{"prefShowCity", "false", "USA"},
				{"prefShowFullAddress", "true", "1 Main St, Springfield, IL, USA"}};
		for (String[] rule : rules) {
			prefs.edit().putBoolean(rule[0], Boolean.parseBoolean(rule[1])).commit();
			ring("5552223333");
			assertEquals(rule[0], "Home: 555-222-3333\n" + rule[2], overlayText().getText().toString());
			// The idle event clears this call's overlay, so overlayText on the next ring finds
			// exactly one window.
			phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
		}
	}

	@Test
	public void unknownCallerShowsTheNumberOrTheNoInfoMessage() {
		ring("5559876543");
		// With no matching contact only the number shows, formatted with dashes.
		assertEquals("555-987-6543", overlayText().getText().toString());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");

		prefs.edit().putBoolean("prefShowNumber", false).putBoolean("prefShowNoInfoMsg", true).commit();
		ring("5559876543");
		// With the number hidden there is nothing else to show, so the notice text appears in
		// light grey instead.
		assertTrue(overlayText().getText().toString().startsWith("* Call Informer is working! *"));
		assertEquals(Color.LTGRAY, overlayText().getCurrentTextColor());
	}

	@Test
	public void outgoingCallShowsOnlyWhenChosen() {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, ADA);
		receive(call);
		// Under the default settings an outgoing call shows no overlay.
		assertTrue(overlays().isEmpty());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");

		prefs.edit().putBoolean("prefShowOnOutgoing", true).commit();
		receive(call);
		assertEquals("555-123-4567", overlayText().getText().toString());
	}

	@Test
	public void answeringHidesTheOverlayAndStopsTheService() {
		ring(ADA);
		// Under the default settings answering removes the overlay and the service stops itself.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "");
		assertTrue(overlays().isEmpty());
		assertTrue(stopped());
	}

	@Test
	public void hangingUpHidesTheOverlayKeptAfterAnswering() {
		// With dismissal on answer turned off, the overlay stays through the answered call, and
		// only the idle state ends it.
		prefs.edit().putBoolean("prefDismissOnAnswer", false).commit();
		ring(ADA);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "");
		assertEquals(1, overlays().size());
		assertFalse(stopped());

		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
		assertTrue(overlays().isEmpty());
		assertTrue(stopped());
	}

	@Test
	public void ussdCodesShowNothing() {
		ring("*#06#");
		assertTrue(overlays().isEmpty());
		assertTrue(stopped());
	}

	@Test
	public void pressingTheOverlayShrinksAndRestoresItAndOpensTheContact() throws Exception {
		addAda();
		prefs.edit().putBoolean("prefAllowTouches", true).putBoolean("prefViewContactPage", true).commit();
		ring(ADA);
		String full = overlayText().getText().toString();

		press();
		// The first press shrinks the overlay to a single > mark and opens the page of contact 7.
		assertEquals(">", overlayText().getText().toString());
		// Polled with waitFor, which sleeps and runs the main looper between checks, so a start
		// posted later still counts.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent contact = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertEquals("content://com.android.contacts/contacts/7", contact.getDataString());

		press();
		// A second press restores the full text from before the shrink.
		assertEquals(full, overlayText().getText().toString());
	}

	void press() {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN near the window's corner is enough to count as a press.
		overlays().get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void overlayHidesWhileTheInCallScreenIsNotOnTop() throws Exception {
		ring(ADA);
		assertEquals(1, overlays().size());

		// A top task other than the call screen hides the overlay, and putting the in-call screen
		// back on top shows it again; both changes are waited for rather than checked at once.
		topActivity("com.android.launcher.Launcher");
		waitFor(() -> overlays().isEmpty());
		topActivity("com.android.phone.InCallScreen");
		waitFor(() -> overlays().size() == 1);
	}

	@Test
	public void firstCallEventPostsTheSettingsNoticeOnce() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ring(ADA);
		// The notice has id 1, and tapping it opens the settings screen.
		Notification notice = shadowOf(nm).getNotification(1);
		assertNotNull(notice);
		assertEquals(CallInformerPrefs.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		nm.cancelAll();
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
		// After the notice is cleared, a later call event posts no new one.
		assertNull(shadowOf(nm).getNotification(1));
	}
}
