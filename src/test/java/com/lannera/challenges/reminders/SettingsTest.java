/*
 * Exercises the three actions on MainActivity's settings screen: the push toggle, log out and
 * clear all data. openSettings keeps the ActivityController in a field so that
 * confirmAndExpectSplash can recreate the activity while a request is in flight. state reads the
 * package manager's enabled setting for a receiver class. Log out and clear data both end in
 * confirmAndExpectSplash, which confirms the dialog and then polls until MainActivity starts
 * itself again. That restarted activity must send the user to Splash with the login flag and the
 * user row gone.
 */
package com.lannera.challenges.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.Splash;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.stub.StubServer;
import com.parse.GcmBroadcastReceiver;
import com.parse.ParseBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push toggle, log out, clear all data; all from MainActivity's Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private SharedPreferences prefs;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		StubServer.ensureRunning();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so MainActivity sees the user as logged in, with the
		// tutorial shown and the first run over.
		prefs.edit().putBoolean(MainActivity.LOGGED_IN, true).putBoolean(MainActivity.TUTORIAL_SHOWN, true)
				.putBoolean(MainActivity.FIRST_RUN, false).commit();
	}

	private MainActivity openSettings() {
		// The controller is kept so that confirmAndExpectSplash can recreate this activity.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.showSettings();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private int state(Class<?> receiver) {
		// Returns one of PackageManager's COMPONENT_ENABLED_STATE constants for the receiver
		// class.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
	}

	@Test
	public void pushToggleSwitchesReceiversAndIsKept() {
		ToggleButton toggle = (ToggleButton) openSettings().findViewById(R.id.ToggleButtonNotifications);
		// Push starts switched on; one click must disable both push receivers.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ParseBroadcastReceiver.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(GcmBroadcastReceiver.class));

		// A new MainActivity reads the toggle back as off, which shows the choice is kept.
		// Switching it on again re-enables both receivers and stores subscribe_push as true.
		toggle = (ToggleButton) openSettings().findViewById(R.id.ToggleButtonNotifications);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ParseBroadcastReceiver.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(GcmBroadcastReceiver.class));
		assertTrue(prefs.getBoolean("subscribe_push", false));
	}

	/**
	 * Confirms the dialog, rotating the screen before the server answers if asked, then follows the app from the
	 * MainActivity it starts, which must show Splash.
	 */
	private void confirmAndExpectSplash(MainActivity main, boolean rotate) throws Exception {
		// The click and the optional recreate both happen while StubServer.LOCK is held, so the
		// rotation is done before the lock is released to the server.
		synchronized (StubServer.LOCK) {
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (rotate) controller.recreate();
		}
		Intent next = null;
		// Polls up to 50 times, 100 ms apart (about 5 seconds), idling the looper each round so
		// the answer's callback can run. Intents that start anything other than MainActivity are
		// dropped.
		for (int i = 0; i < 50 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(main).getNextStartedActivity();
			if (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
			if (next == null) Thread.sleep(100);
		}
		// The old activity must be finishing once it has started the new MainActivity.
		assertTrue(main.isFinishing());
		// A logged-out MainActivity finishes in onCreate, so it goes no further than create.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).create().get();
		assertEquals(Splash.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
		// true is the default here, so a missing key fails just as a stored true does.
		assertFalse(prefs.getBoolean(MainActivity.LOGGED_IN, true));
		assertNull(DatabaseHelper.getInstance(app).getUser());
	}

	@Test
	public void logoutEndsOnSplashWithUserTableEmpty() throws Exception {
		// Seeds a user row, so the empty user table afterwards shows that logging out removed it.
		User user = new User();
		user.setEmail("a@b.example");
		user.setToken("t");
		DatabaseHelper.getInstance(app).setUser(user);
		MainActivity main = openSettings();
		main.findViewById(R.id.logoutLayout).performClick();
		confirmAndExpectSplash(main, false);
	}

	@Test
	public void clearAllDataClearsServerThenLogsOut() throws Exception {
		String email = "clear@b.example";
		// addUser returns the token for the new account; the JSON seeds one challenge progress
		// entry and one achievement.
		String token = StubServer.addUser(email, "secret1",
				"{\"progress\":{\"challenges\":[{\"id\":\"1\",\"day\":\"3\",\"completed_chex_ids\":[]}]},"
				+ "\"achievements\":{\"challenges\":[{\"id\":\"2\",\"achievement\":\"1\"}]}}");
		User user = new User();
		user.setEmail(email);
		user.setToken(token);
		DatabaseHelper.getInstance(app).setUser(user);
		prefs.edit().putString("auth_token", token).commit();
		// Precondition: the seeded progress is on the server before anything is cleared.
		assertTrue(StubServer.account(email).toString().contains("completed_chex_ids"));
		MainActivity main = openSettings();
		main.findViewById(R.id.ButtonClearData).performClick();
		// The screen turns while the server clears the data
		confirmAndExpectSplash(main, true);
		JsonObject account = StubServer.account(email);
		// The account JSON is the assertion message, so a failure shows what was left on the
		// server.
		assertFalse(account.toString(), account.toString().contains("completed_chex_ids"));
		assertFalse(account.toString(), account.toString().contains("\"achievement\""));
	}
}
