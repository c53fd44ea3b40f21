/*
 * Runs every test against a Robolectric host: a contacts provider registered as
 * ContactsProviderStub, a running-task list whose top activity the tests choose, and helpers that
 * play call broadcasts and read the overlay windows. Call events go through
 * PhoneStateReceiver.onReceive. The service start that the receiver asks for is then run on one
 * ServiceController, created on first use and destroyed after the test. prefs is the app's default
 * SharedPreferences, so tests write settings straight into it before a call.
 */
package com.dalraria.callinformer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dalraria.callinformer.stubs.ContactsProviderStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The host around the app: the contacts stand-in, the top task, call events and the overlay. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected SharedPreferences prefs;
	protected ServiceController<CallInformerService> service;
	private int startId;

	@Before
	public void setUpHost() {
		// Registered under the com.android.contacts authority, so ContactAPI's ContactsContract
		// queries reach it.
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Each test starts with the in-call screen on top; the overlay test shows that the overlay
		// hides when another activity is on top.
		topActivity("com.android.phone.InCallScreen");
	}

	@After
	public void tearDownHost() {
		if (service != null) service.destroy();
		// Clears any default uncaught-exception handler set during the test so that it does not
		// reach the next one.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	protected void topActivity(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.phone", className);
		// Replaces the whole task list with one task, so only its top activity counts.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Hands a broadcast to PhoneStateReceiver, then runs the service start that it asks for. */
	protected void receive(Intent broadcast) {
		new PhoneStateReceiver().onReceive(app, broadcast);
		// Takes the receiver's start request off the queue so that the next call sees only newer
		// ones.
		startService(shadowOf(app).getNextStartedService());
	}

	protected void startService(Intent intent) {
		// The service is created once, from the first intent; later intents only deliver another
		// start command to it.
		if (service == null) service = Robolectric.buildService(CallInformerService.class, intent).create();
		// startId rises by one for each start, so every start command has its own id.
		service.withIntent(intent).startCommand(0, ++startId);
	}

	protected void phoneState(String state, String number) {
		receive(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number));
	}

	protected void ring(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
	}

	protected boolean stopped() {
		return shadowOf(service.get()).isStoppedBySelf();
	}

	/** The service's overlay windows, without the activities' own. */
	protected List<View> overlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
				== WindowManager.LayoutParams.TYPE_SYSTEM_ALERT).collect(Collectors.toList());
	}

	protected TextView overlayText() {
		// Fails unless exactly one overlay window is up, so every text check also proves that no
		// stale window is left.
		assertEquals(1, overlays().size());
		return (TextView) overlays().get(0).findViewById(R.id.callerDetails);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads post to the main thread until the condition holds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 50 tries 100 ms apart, about five seconds, running the main looper after each
		// sleep.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		// A condition that is still false after the last try fails the test.
		assertTrue(condition.getAsBoolean());
	}

	protected CallInformerPrefs openSettings() {
		CallInformerPrefs settings = Robolectric.buildActivity(CallInformerPrefs.class).setup().get();
		// Idling first lets the screen finish its start-up posts before its service request is
		// run.
		idle();
		startService(shadowOf(app).getNextStartedService());
		return settings;
	}

	/** Clicks the settings entry as a user would, through the screen's list. */
	protected void click(CallInformerPrefs settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Entries are matched by identity with findPreference, and performItemClick goes
			// through the list's click path; a key not found clicks nothing.
			if (list.getItemAtPosition(i) == settings.findPreference(key)) list.performItemClick(null, i, i);
		}
		idle();
	}

	/** How many of this process's file descriptors are still open on the app's file of that name. */
	protected long openDescriptors(String name) throws IOException {
		String path = app.getFileStreamPath(name).getCanonicalPath();
		// Each entry in /proc/self/fd is a link to what that descriptor has open, so this count
		// works only where that directory exists, as on Linux.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				// A descriptor closed between listing and reading throws here and is then not
				// counted.
				try { return Files.readSymbolicLink(fd).toString().startsWith(path); }
				catch (IOException closed) { return false; }
			}).count();
		}
	}

	/** Inserts a data row for the contact: column, value pairs after the mimetype. */
	protected void addData(long contactId, String mimetype, Object... columnValues) {
		ContentValues values = new ContentValues();
		values.put(Data.CONTACT_ID, contactId);
		values.put(Data.MIMETYPE, mimetype);
		// Values go in as text through String.valueOf, so ints such as Phone.TYPE_MOBILE are
		// stored as their digits; an odd number of varargs throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < columnValues.length; i += 2) values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
		app.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/** Inserts a group and returns its row id; a system id marks a default group. */
	protected long addGroup(String title, String systemId) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		values.put(Groups.SYSTEM_ID, systemId);
		// The returned row URI ends with the new id, which is parsed here and used as GROUP_ROW_ID
		// in membership rows.
		return Long.parseLong(app.getContentResolver().insert(Groups.CONTENT_URI, values).getLastPathSegment());
	}
}
