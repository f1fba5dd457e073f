/*
 * Exercises the dashboard that MainActivity opens for a logged-in user. The tests cover one page
 * per active challenge, starting a workout and applying its result, giving up through a dialog,
 * sharing to Twitter and Facebook, the offline notice and the empty state. Before each test,
 * preferences mark the user logged in with the tutorial seen, and the DatabaseHelper instance is
 * fetched. start() can insert two progress rows before building the activity, so the dashboard
 * reads them when it is created. Dialogs are found by fragment tag and pages through the adapter's
 * registered fragments. idle() follows each click so the transactions have run before the next
 * lookup.
 */
package com.lannera.challenges.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.NetworkChangeReceiver;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.WorkoutActivity;
import com.lannera.challenges.adapters.DashFragmentAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.fragments.ChallengeMenu;
import com.lannera.challenges.stub.StubServer;
import com.lannera.challenges.util.NetworkUtils;

import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The dashboard of a logged-in user, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest {

	/**
	 * Rebuilt by start() in every test; views found through it belong to that instance.
	 */
	private MainActivity main;
	/**
	 * Used to seed and inspect the stored challenges the dashboard reads.
	 */
	private DatabaseHelper db;

	@Before
	public void loggedIn() throws Exception {
		StubServer.ensureRunning();
		// The notification status is static and would otherwise carry over from earlier tests, so
		// it is reset before any activity reads it.
		NetworkUtils.resetNotificationStatus();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(MainActivity.LOGGED_IN, true).putBoolean(MainActivity.TUTORIAL_SHOWN, true).commit();
		db = DatabaseHelper.getInstance(app);
	}

	/** Core on day 3 with one of its two exercises done, Strength on day 1. */
	private void start(boolean withChallenges) {
		// The rows go in before the activity is built, so its first load already includes them.
		if (withChallenges) {
			// Challenge 2 on day 3 with one completed id, and challenge 4 on day 1 with none. The
			// varargs give an empty array when no ids are passed.
			db.insertProgressChallenge(progress("2", "3", "205"));
			db.insertProgressChallenge(progress("4", "1"));
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@Test
	public void onePagePerChallengeWithItsDayAndTheWorkoutResultUpdatesIt() {
		start(true);
		ViewPager pager = (ViewPager) main.findViewById(R.id.dashPager);
		// Two challenges give three pages, and the pager opens at position 1, on the first
		// inserted challenge. With no challenges there is one page, as
		// emptyDashboardLeadsToTheChallenges shows.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		View page = page(1);
		assertEquals("30 Day Core Challenge", text(page, R.id.dashContentTitle));
		assertEquals("3", text(page, R.id.progressDayText));
		ListView exercises = (ListView) page.findViewById(R.id.dashContentExercises);
		assertEquals(2, exercises.getAdapter().getCount());

		page.findViewById(R.id.dashContentStart).performClick();
		// The workout is started for a result; the recorded intent is kept so receiveResult can
		// route the answer back to this request.
		Intent workout = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
		assertEquals("2", workout.getStringExtra("challenge_id"));
		// position is the pager position of the page whose Start was pressed.
		assertEquals(1, workout.getIntExtra("position", -1));

		// The workout finished the day: the page shows the stored day when the result arrives
		db.updateProgressChallenge(progress("2", "4"));
		// receiveResult needs the same intent that was started, to match it to the pending
		// request. The result carries position 1 and day 4.
		shadowOf(main).receiveResult(workout, Activity.RESULT_OK, new Intent().putExtra("position", 1).putExtra("day", 4));
		idle();
		// The page is looked up again through the adapter rather than reusing the earlier view.
		assertEquals("4", text(page(1), R.id.progressDayText));
	}

	@Test
	public void giveUpRemovesOnlyAfterYes() {
		start(true);
		// Give Up opens a dialog. Only Yes removes the challenge; No leaves both stored.
		page(1).findViewById(R.id.dashContentGiveUp).performClick();
		idle();
		// The dialog fragment is looked up by its tag only after idle(), since before the
		// transaction runs the lookup returns null.
		dialogView("give_up").findViewById(R.id.giveUpChallengeDialogNo).performClick();
		idle();
		assertEquals(2, db.getActiveChallenges().size());

		page(1).findViewById(R.id.dashContentGiveUp).performClick();
		idle();
		dialogView("give_up").findViewById(R.id.giveUpChallengeDialogYes).performClick();
		idle();
		assertEquals(1, db.getActiveChallenges().size());
		// After Core (id 2) is removed, only Strength (id 4) remains. The pager shrinks from three
		// pages to two, and Strength moves to position 1.
		assertEquals("4", db.getActiveChallenges().get(0).getId());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.dashPager)).getAdapter().getCount());
		assertEquals("30 Day Strength Challenge", text(page(1), R.id.dashContentTitle));
	}

	@Test
	public void shareGoesToTwitterAndFacebookWithTheDay() {
		start(true);
		page(1).findViewById(R.id.dashContentShare).performClick();
		idle();
		dialogView("share").findViewById(R.id.shareDialogTwitter).performClick();
		idle();
		EditText message = (EditText) dialogView("twitter").findViewById(R.id.twitterDialogMessage);
		// The Twitter message is filled from the page's day (3) and challenge title.
		assertEquals("I am on day 3 of the 30 Day Core Challenge!", message.getText().toString());
		// The share dialog is opened again to pick the second target.
		page(1).findViewById(R.id.dashContentShare).performClick();
		idle();
		dialogView("share").findViewById(R.id.shareDialogFacebook).performClick();
		// The Facebook post is read straight after the click with no idle(), and must carry the
		// same text as the Twitter message.
		assertEquals(message.getText().toString(), SimpleFacebook.getInstance(main).getLastPost().getMessage());
	}

	@Test
	public void offlineNoticeShowsOnce() {
		start(true);
		View notice = main.findViewById(R.id.dashNoConnection);
		assertEquals(View.GONE, notice.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The broadcast below does not change connectivity itself, so the active network is
		// cleared first for the receiver to see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		offline();
		assertEquals(View.VISIBLE, notice.getVisibility());
		// A click dismisses the notice. The second broadcast then leaves it hidden, although the
		// network is still down.
		notice.performClick();
		offline();
		assertEquals(View.GONE, notice.getVisibility());
	}

	@Test
	public void emptyDashboardLeadsToTheChallenges() {
		start(false);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.dashPager)).getAdapter().getCount());
		// The single empty page leads to the challenge list when clicked.
		main.findViewById(R.id.dashEmpty).performClick();
		idle();
		assertTrue(main.getCurrentFragment() instanceof ChallengeMenu);
	}

	private void offline() {
		// The receiver's onReceive is called directly rather than through a sent broadcast. idle()
		// then runs the UI work it posts.
		new NetworkChangeReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private View page(int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.dashPager);
		// getRegisteredFragment gives the fragment the adapter created for that position; a
		// position not yet created cannot be read this way.
		return ((DashFragmentAdapter) pager.getAdapter()).getRegisteredFragment(position).getView();
	}

	private View dialogView(String tag) {
		// The tagged fragment must be a DialogFragment that has been shown; its view is the
		// dialog's content.
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a progress row from string id and day, with the completed ids as given, empty when
	 * none are passed.
	 */
	private static ProgressChallenge progress(String id, String day, String... done) {
		ProgressChallenge p = new ProgressChallenge();
		p.setId(id);
		p.setDay(day);
		p.setCompleted_chex_ids(done);
		return p;
	}

	/**
	 * Runs only tasks due now; nothing delayed is advanced.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
