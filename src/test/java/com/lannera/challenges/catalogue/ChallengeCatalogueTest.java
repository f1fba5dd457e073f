/*
 * Tests the challenge catalogue inside MainActivity on a fixed phone-size screen. openCatalogue
 * creates a fresh account on StubServer and logs it in through ConnectionClient so the server's
 * data is restored. It then marks the tutorial as shown, starts MainActivity, opens the catalogue
 * and waits until the refresh dialog is gone. Tests click category headers and list rows, build
 * ChallengeDetailsActivity from the intent MainActivity started for result, and press dialog
 * buttons found by fragment tag. In the two billing tests the PaidInventory shadow answers
 * Inventory.hasPurchase from a static flag, which unpaid resets after every test because a static
 * outlives the test.
 */
package com.lannera.challenges.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.ChallengeDetailsActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Reminder;
import com.lannera.challenges.fragments.DashBoard;
import com.lannera.challenges.stub.StubServer;
import com.lannera.challenges.sync.ConnectionClient;
import com.lannera.challenges.util.Inventory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.Callable;

/** The challenge catalogue, a challenge's details, accepting it, the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChallengeCatalogueTest {

	/**
	 * Set by openCatalogue; the account is looked up on StubServer under this email.
	 */
	private String email;
	/**
	 * The activity under test; it is also the context for preferences and the database.
	 */
	private MainActivity main;

	/** Test-only: the store reports the purchase once paid is set; the billing stand-in never does. */
	@Implements(Inventory.class)
	public static class PaidInventory {
		/**
		 * Static because Robolectric creates the shadow instance itself, so the test can only
		 * reach the answer this way.
		 */
		static boolean paid;

		@Implementation
		public boolean hasPurchase(String sku) {
			return paid;
		}
	}

	@After
	public void unpaid() {
		PaidInventory.paid = false;
	}

	@Test
	public void openingACategoryListsItsChallengesAndClosesTheOpenOne() {
		openCatalogue();
		click(R.id.textViewArmsTitle);
		assertEquals(View.VISIBLE, main.findViewById(R.id.FrameLayoutArmsContent).getVisibility());
		ListView arms = (ListView) main.findViewById(R.id.listViewChallenges);
		// The Arms panel lists exactly one challenge in the seeded catalogue.
		assertEquals(1, arms.getAdapter().getCount());
		assertEquals("30 Day Arms Challenge", rowText(arms, 0));

		click(R.id.textViewCoreTitle);
		// Only one category panel is open at a time: opening Core hides Arms.
		assertEquals(View.GONE, main.findViewById(R.id.FrameLayoutArmsContent).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.FrameLayoutCoreContent).getVisibility());
		// the refresh from the server added a Core challenge to the one seeded
		ListView core = (ListView) main.findViewById(R.id.listViewCore);
		assertEquals(2, core.getAdapter().getCount());
		// The row order is not fixed, so both rows are joined before searching for the title.
		assertTrue((rowText(core, 0) + rowText(core, 1)).contains("30 Day Plank Challenge"));
		// The expand control of an open panel closes it again.
		click(R.id.textViewCoreTitleExpand);
		assertEquals(View.GONE, main.findViewById(R.id.FrameLayoutCoreContent).getVisibility());
	}

	@Test
	@Config(shadows = PaidInventory.class)
	public void extrasStayLockedAndUnpaidUntilTheStoreReportsThePurchase() {
		openCatalogue();
		assertEquals("$1.99", prefs().getString("extra_price", null));
		// The default of true means this passes only if false was actually stored.
		assertFalse(prefs().getBoolean("extras_bought", true));
		Button buy = (Button) main.findViewById(R.id.buyExtrasButton);
		assertEquals("BUY NOW FOR $1.99", buy.getText().toString());

		// With paid still false, the buy flow leaves the extras locked and unpaid.
		buy.performClick();
		idle();
		assertLocked(true);
		assertFalse(prefs().getBoolean("extras_bought", true));

		// the purchase flow returns to MainActivity, and the store now lists the purchase
		PaidInventory.paid = true;
		// Delivers the purchase result to MainActivity by hand, as the returning flow would; with
		// paid now true, the extras then show unlocked and the flag is stored.
		main.onActivityResult(10001, Activity.RESULT_OK, null);
		assertLocked(false);
		assertTrue(prefs().getBoolean("extras_bought", false));
	}

	@Test
	@Config(shadows = PaidInventory.class)
	public void aPurchaseKnownAtStartIsStoredAndShowsExtrasUnlocked() {
		// Set before MainActivity starts, so the start-up check already sees the purchase.
		PaidInventory.paid = true;
		openCatalogue();
		assertTrue(prefs().getBoolean("extras_bought", false));
		assertLocked(false);
	}

	@Test
	public void acceptingAChallengePutsItOnTheDashboardAndTheServerAtDayOne() throws Exception {
		openCatalogue();
		click(R.id.textViewArmsTitle);
		ListView arms = (ListView) main.findViewById(R.id.listViewChallenges);
		// Clicks the first row by position; MainActivity answers with a start for result that
		// carries the category name.
		arms.performItemClick(null, 0, 0);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("Arms", request.intent.getStringExtra("category"));
		ChallengeDetailsActivity details = Robolectric.buildActivity(ChallengeDetailsActivity.class,
				request.intent).setup().get();

		assertEquals("30 Day Arms Challenge", details.getTitle().toString());
		assertEquals("Thirty days of arms training, now with a stronger finish.",
				((TextView) details.findViewById(R.id.textViewChallengeDescription)).getText().toString());
		ListView exercises = (ListView) details.findViewById(R.id.listViewChallengeExercises);
		assertEquals("DAY 1", ((TextView) row(exercises, 0).findViewById(R.id.textViewDay)).getText().toString());
		assertEquals("10 Push Ups", content(exercises, 1));
		assertEquals("16 sec Arm Circles", content(exercises, 2));
		// 30 day headers plus 56 exercise rows, as row 0 is the DAY 1 header and rows 1 and 2 are
		// exercises.
		assertEquals(30 + 56, exercises.getAdapter().getCount());

		details.findViewById(R.id.buttonAcceptChallenge).performClick();
		// Start in the accept dialog records day 1 locally and finishes the screen with RESULT_OK.
		dialogButton(details, "accept_challenge", R.id.acceptChallengeDialogStart);
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals("1", DatabaseHelper.getInstance(main).getProgressChallenge("1").getDay());

		// Robolectric does not pass results between activities, so the details result is fed to
		// MainActivity, which then shows the DashBoard.
		shadowOf(main).receiveResult(request.intent, shadowOf(details).getResultCode(),
				shadowOf(details).getResultIntent());
		idle();
		assertTrue(main.getCurrentFragment() instanceof DashBoard);
		// The new progress reaches the server asynchronously, so the account's progress JSON is
		// polled for day 1.
		await(new Callable<Boolean>() {
			public Boolean call() {
				JsonObject progress = StubServer.account(email).getAsJsonObject("progress");
				return progress != null && progress.toString().contains("\"day\":\"1\"");
			}
		});
	}

	@Test
	public void theDetailsReminderIsStoredWithAnAlarmForItsNextTime() {
		openCatalogue();
		click(R.id.textViewLegsTitle);
		((ListView) main.findViewById(R.id.listViewLegs)).performItemClick(null, 0, 0);
		ChallengeDetailsActivity details = Robolectric.buildActivity(ChallengeDetailsActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();

		details.findViewById(R.id.buttonAcceptChallenge).performClick();
		// Reminder instead of Start opens the reminder dialog; Next is then pressed twice, keeping
		// the picker's preset values.
		dialogButton(details, "accept_challenge", R.id.acceptChallengeDialogReminder);
		dialogButton(details, "reminder", R.id.reminderNext);
		dialogButton(details, "reminder", R.id.reminderNext);

		List<Reminder> reminders = DatabaseHelper.getInstance(main).getReminders();
		assertEquals(1, reminders.size());
		Reminder reminder = reminders.get(0);
		assertEquals("30 Day Legs Challenge", reminder.getTitle());
		assertTrue(reminder.isActive());
		// the picker starts at this minute, which is already past: the reminder moves to tomorrow
		long delay = reminder.getDateTime().getTime() - System.currentTimeMillis();
		// If the picker shows 14:05 and it is 14:05:30 now, the reminder lands at 14:05 tomorrow,
		// 23 h 59 m 30 s away, inside this range.
		assertTrue(delay > 23 * 3600 * 1000L && delay <= 24 * 3600 * 1000L);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		boolean alarmSet = false;
		// An alarm matches only if its trigger time equals the reminder's time and its pending
		// intent carries this reminder's id.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarmSet |= alarm.getTriggerAtMs() == reminder.getDateTime().getTime()
					&& shadowOf(alarm.operation).getSavedIntent().getIntExtra("reminder_id", -1) == reminder.getId();
		assertTrue(alarmSet);
		// Unlike Start, the reminder path leaves the details screen open.
		assertFalse(details.isFinishing());
	}

	/** Logs a new account in on the server stand-in, starts MainActivity and shows the catalogue. */
	private void openCatalogue() {
		StubServer.ensureRunning();
		// unique on the one server of the JVM, also for tests that run in a sandbox of their own
		email = "catalogue" + System.nanoTime() + "@example.com";
		// A null third argument gives the account no stored progress.
		StubServer.addUser(email, "secret1", null);
		Context app = RuntimeEnvironment.getApplication();
		// With the tutorial marked as seen, setup does not start the tutorial first.
		app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(MainActivity.TUTORIAL_SHOWN, true).commit();
		final boolean[] restored = {false};
		ConnectionClient client = new ConnectionClient(app);
		client.setListener(new ConnectionClient.ConnectionClientListener() {
			public void onSuccess() {}
			public void onComplete() { restored[0] = true; }
			public void errorMessageRecieved(String error) {}
			public void loggedIn() {}
		});
		// Logging in before MainActivity exists fills the database; onComplete marks the restore
		// as finished.
		client.login(email, "secret1");
		await(new Callable<Boolean>() { public Boolean call() { return restored[0]; } });
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showChallengeMenu();
		// Idling runs the fragment transaction that shows the catalogue.
		idle();
		// the catalogue's refresh from the server ends by closing its progress dialog
		await(new Callable<Boolean>() {
			public Boolean call() { return main.getSupportFragmentManager().findFragmentByTag("dialog") == null; }
		});
	}

	private void assertLocked(boolean locked) {
		// Locked shows the lock image and the buy button and disables the extras list; unlocked
		// reverses all three.
		int shown = locked ? View.VISIBLE : View.GONE;
		assertEquals(shown, main.findViewById(R.id.imageViewLock).getVisibility());
		assertEquals(shown, main.findViewById(R.id.buyExtrasButton).getVisibility());
		assertEquals(!locked, main.findViewById(R.id.listViewExtraPlus).isEnabled());
	}

	private SharedPreferences prefs() {
		return main.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/**
	 * Idling first lets the dialog's transaction commit so the tag lookup finds it; idling after
	 * runs what the click posted.
	 */
	private static void dialogButton(FragmentActivity activity, String tag, int id) {
		idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, dialog);
		dialog.getDialog().findViewById(id).performClick();
		idle();
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a fresh row view, so the ListView need not have laid its rows out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.TextViewChallengeListText)).getText().toString();
	}

	private static String content(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.textViewCompletedContent)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> done) {
		try {
			// Up to 50 rounds of 100 ms, about five seconds; any exception from call, including
			// the failed final check, is rethrown as an AssertionError.
			for (int i = 0; i < 50 && !done.call(); i++) {
				idle();
				Thread.sleep(100);
			}
			assertTrue(done.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
