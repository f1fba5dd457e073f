/*
 * Drives the reminders feature through Robolectric. Each test seeds reminders straight into the
 * DatabaseHelper instance and reaches the screen the way a user would: MainActivity, then
 * Settings, then the reminders row. It then checks three things together: the stored Reminder, the
 * shadow AlarmManager and the visible list. reminderAlarms keeps only broadcast alarms, and
 * alarmReminderId reads the id each one carries, so the assertions see one alarm per reminder. The
 * remaining tests send the alarms by hand, lay out the tablet settings and call the boot receiver
 * directly.
 */
package com.lannera.challenges.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.StartReceiver;
import com.lannera.challenges.activities.RemindersActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.dialogs.ReminderTimeDialogFragment;
import com.lannera.challenges.entities.Reminder;
import com.lannera.challenges.fragments.RemindersFragment;
import com.lannera.challenges.helperclasses.ReminderController;
import com.lannera.challenges.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** Reminders list, switch, time, remove, notification and boot. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	private Application app;
	private DatabaseHelper db;
	private ActivityController<RemindersActivity> remindersController;

	@Before
	public void setUp() throws Exception {
		StubServer.ensureRunning();
		app = RuntimeEnvironment.getApplication();
		// The same getInstance call the app makes, so the rows added here are the ones the screens
		// list.
		db = DatabaseHelper.getInstance(app);
		// commit writes synchronously, so the three flags are stored before any activity reads
		// them.
		app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(MainActivity.LOGGED_IN, true).putBoolean(MainActivity.TUTORIAL_SHOWN, true)
				.putBoolean(MainActivity.FIRST_RUN, false).commit();
	}

	/**
	 * Returns the object it stored; the tests later read r.getId(), so addReminder is expected to
	 * leave the id on it.
	 */
	private Reminder add(String title, boolean active, long at) {
		Reminder r = new Reminder();
		r.setTitle(title);
		r.setActive(active);
		r.setDateTime(new Date(at));
		db.addReminder(r);
		return r;
	}

	/** Alarms that go to ReminderNotificationReceiver (MainActivity also schedules the sync services). */
	private List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms() {
		// Reminder alarms carry broadcast PendingIntents and the service alarms do not, so
		// isBroadcast alone tells them apart.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
				.filter(a -> shadowOf(a.operation).isBroadcast()).collect(Collectors.toList());
	}

	private int alarmReminderId(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Returns -1 when the intent has no reminder_id extra.
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra("reminder_id", -1);
	}

	/** MainActivity, Settings, then the reminders row opens RemindersActivity (phone). */
	private RemindersActivity openReminders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showSettings();
		// Runs the main looper's pending work so the settings views are attached before
		// remindersLayout is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.remindersLayout).performClick();
		Intent next;
		// The loop body is empty on purpose: the condition pops each started intent until it
		// reaches the one for RemindersActivity.
		while ((next = shadowOf(main).getNextStartedActivity()) != null
				&& !RemindersActivity.class.getName().equals(next.getComponent().getClassName())) { }
		// The controller is kept in a field so that a test can later recreate the activity.
		remindersController = Robolectric.buildActivity(RemindersActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return remindersController.get();
	}

	private View row(RemindersActivity activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.remindersList);
		// A ListView creates no child rows until it is measured and laid out; in an 800-pixel-tall
		// box the first rows exist, and getChildAt(i) returns row i counted from the first visible
		// one.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}

	@Test
	public void switchSetsAndCancelsAlarmAndTapChangesTime() {
		// Dated a week back and switched off, so switching it on must move its date into the
		// future.
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DAY_OF_YEAR, -7);
		Reminder r = add("Arms", false, weekAgo.getTimeInMillis());
		RemindersActivity activity = openReminders();
		// A GONE empty view shows the list picked up the stored reminder.
		assertEquals(View.GONE, activity.findViewById(R.id.remindersListEmpty).getVisibility());

		// Switching on must store the reminder as active and set exactly one alarm at the stored
		// time, carrying the reminder's id.
		row(activity, 0).findViewById(R.id.toggleButton1).performClick();
		Reminder stored = db.getReminder(r.getId());
		assertTrue(stored.isActive());
		assertTrue(stored.getDateTime().after(new Date()));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
		assertEquals(1, alarms.size());
		assertEquals(stored.getDateTime().getTime(), alarms.get(0).triggerAtTime);
		assertEquals((int) r.getId(), alarmReminderId(alarms.get(0)));

		// A second click turns it off again and must cancel that alarm.
		row(activity, 0).findViewById(R.id.toggleButton1).performClick();
		assertFalse(db.getReminder(r.getId()).isActive());
		assertTrue(reminderAlarms().isEmpty());

		ListView list = (ListView) activity.findViewById(R.id.remindersList);
		// Tapping the row body, not its switch, opens ReminderTimeDialogFragment in
		// RemindersFragment's child fragment manager; idle lets that transaction commit before the
		// lookup.
		list.performItemClick(row(activity, 0), 0, 0);
		RemindersFragment fragment = (RemindersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.reminders_container);
		shadowOf(Looper.getMainLooper()).idle();
		ReminderTimeDialogFragment dialog = (ReminderTimeDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("");
		TimePicker picker = (TimePicker) dialog.getDialog().findViewById(R.id.reminderTimeTime);
		// Picks 06:30 and confirms. The stored time must keep that hour and minute and lie ahead,
		// but with the reminder still off no alarm is set.
		picker.setCurrentHour(6);
		picker.setCurrentMinute(30);
		dialog.getDialog().findViewById(R.id.reminderTimeOk).performClick();
		Calendar time = Calendar.getInstance();
		time.setTime(db.getReminder(r.getId()).getDateTime());
		assertEquals(6, time.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, time.get(Calendar.MINUTE));
		assertTrue(time.getTime().after(new Date()));
		assertTrue(reminderAlarms().isEmpty());

		// Turned with the time dialog open, the screen closes the dialog, which has lost its reminder
		list.performItemClick(row(activity, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate runs a full destroy and create, as a rotation does, so the fragment must be
		// looked up again in the new activity.
		activity = remindersController.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (RemindersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.reminders_container);
		assertNull(fragment.getChildFragmentManager().findFragmentByTag(""));
	}

	@Test
	public void longPressThenRemoveCancelsAlarmAndDeletes() {
		// Active, one hour ahead and with its alarm already set, so the removal has an alarm to
		// cancel.
		Reminder r = add("Core", true, System.currentTimeMillis() + 3600000);
		ReminderController.setAlarm(r, app);
		RemindersActivity activity = openReminders();
		ListView list = (ListView) activity.findViewById(R.id.remindersList);
		// Calls the long-click listener directly instead of simulating a press; clickMenuItem then
		// selects menu_remove as if from the activity's menu.
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).clickMenuItem(R.id.menu_remove);

		// Removing the reminder must cancel its alarm, delete its row, empty the adapter and show
		// the empty view.
		assertTrue(reminderAlarms().isEmpty());
		assertTrue(db.getReminders().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.remindersListEmpty).getVisibility());
	}

	@Test
	public void alarmShowsNotificationAndMovesReminderToNextDay() throws Exception {
		Calendar at = Calendar.getInstance();
		// Stored in an earlier year, as a reminder set last year is
		at.add(Calendar.DAY_OF_YEAR, -3);
		at.add(Calendar.YEAR, -1);
		// Zeroing the seconds and milliseconds lets the reminder that stays unchanged be compared
		// with at exactly.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		Reminder r = add("Legs", true, at.getTimeInMillis());
		// Switched off but given an alarm anyway, so this reminder checks that firing an inactive
		// reminder posts nothing and leaves its date alone.
		Reminder off = add("Extras", false, at.getTimeInMillis());
		ReminderController.setAlarm(r, app);
		ReminderController.setAlarm(off, app);
		// Sends each reminder PendingIntent by hand, as AlarmManager would when the time comes;
		// idle then lets the broadcasts run.
		for (ShadowAlarmManager.ScheduledAlarm alarm : reminderAlarms()) {
			alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only the active reminder posts a notification, and its text ends with that reminder's
		// title.
		assertEquals(1, posted.size());
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().endsWith("Legs"));

		// Expected date: tomorrow at the stored hour and minute. For a reminder set at 07:15, the
		// new time is 07:15 tomorrow. Comparing year and day of year keeps the check right across
		// a year boundary, where tomorrow falls in the next year.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_YEAR, 1);
		Calendar moved = Calendar.getInstance();
		moved.setTime(db.getReminder(r.getId()).getDateTime());
		assertEquals(expected.get(Calendar.YEAR), moved.get(Calendar.YEAR));
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), moved.get(Calendar.DAY_OF_YEAR));
		assertEquals(at.get(Calendar.HOUR_OF_DAY), moved.get(Calendar.HOUR_OF_DAY));
		assertEquals(at.get(Calendar.MINUTE), moved.get(Calendar.MINUTE));
		assertEquals(at.getTime(), db.getReminder(off.getId()).getDateTime());
		// Moving the reminder must also set a new alarm for it at exactly the moved time.
		assertTrue(reminderAlarms().stream().anyMatch(a -> alarmReminderId(a) == r.getId()
				&& a.triggerAtTime == moved.getTimeInMillis()));
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletSettingsHoldTheList() {
		add("Arms", true, System.currentTimeMillis());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showSettings();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.settingsContainer).findViewById(R.id.remindersList);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void bootRestoresAlarmsOfActiveRemindersOnly() {
		Reminder on = add("Strength", true, System.currentTimeMillis() + 3600000);
		add("Extras", false, System.currentTimeMillis() + 3600000);
		// Calls onReceive directly with the boot action, without a real broadcast.
		new StartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
		// Of the two reminders, only the active one gets its alarm back.
		assertEquals(1, alarms.size());
		assertEquals((int) on.getId(), alarmReminderId(alarms.get(0)));
	}
}
