/*
 * Follows a workout of challenge 1 from the dashboard through WorkoutActivity to the
 * day-completed, rest-day and demo screens. It checks both the local progress rows and the
 * server's copy of the account. Each setUp registers a new account and stores its credentials, its
 * token and the logged-in and tutorial flags. dashboard inserts the progress row for a given day
 * and set of finished exercise ids before MainActivity is built, and startWorkout clicks start and
 * builds WorkoutActivity from the intent that click started. Server state is checked by polling in
 * awaitServer.
 */
package com.lannera.challenges.workout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.ActivityDayCompleted;
import com.lannera.challenges.activities.ExerciseDemo;
import com.lannera.challenges.activities.RestDayActivity;
import com.lannera.challenges.activities.WorkoutActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A logged-in user's workout started from the dashboard, the timer, the rest day and the demo. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

	static {
		// Runs once when the class loads, before any setUp adds an account.
		StubServer.ensureRunning();
	}

	private Application app;
	private DatabaseHelper db;
	private String email;
	private ActivityController<WorkoutActivity> workoutController;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// nanoTime gives each test its own email, so accounts created by earlier tests do not
		// collide with this one.
		email = "worker" + System.nanoTime() + "@example.com";
		String token = StubServer.addUser(email, "secret1", null);
		app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(MainActivity.LOGGED_IN, true)
				.putBoolean(MainActivity.TUTORIAL_SHOWN, true).putString(MainActivity.USER_NAME, email)
				.putString(MainActivity.PASSWORD, "secret1").putString(MainActivity.AUTH_TOKEN, token).commit();
		db = DatabaseHelper.getInstance(app);
	}

	/** Challenge 1 ("30 Day Arms Challenge") at the given day, its workout started from the dashboard. */
	private WorkoutActivity startWorkout(String day, String... done) {
		MainActivity main = dashboard(day, done);
		main.findViewById(R.id.dashContentStart).performClick();
		Intent workout = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
		workoutController = Robolectric.buildActivity(WorkoutActivity.class, workout).setup();
		return workoutController.get();
	}

	private MainActivity dashboard(String day, String... done) {
		// With no done ids, the varargs array is empty, so the day starts with nothing finished.
		ProgressChallenge progress = new ProgressChallenge();
		progress.setId("1");
		progress.setDay(day);
		progress.setCompleted_chex_ids(done);
		db.insertProgressChallenge(progress);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle(long ms) {
		// idleFor moves the looper's clock ahead by ms and runs every delayed message that falls
		// due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits (bounded) for the stand-in server's copy of the account to contain the text. */
	private void awaitServer(String expected) throws Exception {
		// Up to 50 checks 100 ms apart; the final assertion's message is the account JSON.
		for (int i = 0; i < 50 && !StubServer.account(email).toString().contains(expected); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(StubServer.account(email).toString(), StubServer.account(email).toString().contains(expected));
	}

	private Intent nextStarted(Activity activity, Class<?> expected) {
		// Pops the next started intent and checks which activity it targets.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void aWholeDayIsWorkedThroughAndTheDayCompletedScreenShown() throws Exception {
		WorkoutActivity workout = startWorkout("1");
		ViewPager pager = (ViewPager) workout.findViewById(R.id.challengePager);
		// Day 1 has two exercises, one page each, and the first asks for 9 push ups.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("I completed 9 Push Ups", text(workout, R.id.challengeButtonCompleted));

		// One of several: the day stays, the exercise is recorded and its page dropped
		workout.findViewById(R.id.challengeButtonCompleted).performClick();
		// Finishing one of the two exercises keeps day 1, records exercise 101 and drops its page,
		// so the arm circles come next.
		assertEquals("1", db.getProgressChallenge("1").getDay());
		assertArrayEquals(new String[]{"101"}, db.getProgressChallenge("1").getCompleted_chex_ids());
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("I completed 16 sec Arm Circles", text(workout, R.id.challengeButtonCompleted));
		awaitServer("101");

		// The last one advances the day, here and on the server, and shows the finished day
		workout.findViewById(R.id.challengeButtonCompleted).performClick();
		// Finishing the last exercise moves to day 2 and clears the finished ids; the activity
		// finishes and returns the new day in its result.
		ProgressChallenge progress = db.getProgressChallenge("1");
		assertEquals("2", progress.getDay());
		assertEquals(0, progress.getCompleted_chex_ids().length);
		assertTrue(workout.isFinishing());
		assertEquals(2, shadowOf(workout).getResultIntent().getIntExtra("day", 0));
		ActivityDayCompleted completed = Robolectric.buildActivity(ActivityDayCompleted.class,
				nextStarted(workout, ActivityDayCompleted.class)).setup().get();
		// The title names the day just finished, day 1, not the new day.
		assertEquals("Day 1 completed!", text(completed, R.id.dayCompletedTitle));
		awaitServer("\"day\":\"2\"");
		completed.findViewById(R.id.dayCompletedContinue).performClick();
		assertTrue(completed.isFinishing());
	}

	@Test
	public void theLastDayRecordsTheAchievement() throws Exception {
		// Day 30 with exercise 155 already done, so one click finishes the last exercise of the
		// last day.
		WorkoutActivity workout = startWorkout("30", "155");
		workout.findViewById(R.id.challengeButtonCompleted).performClick();

		ActivityDayCompleted completed = Robolectric.buildActivity(ActivityDayCompleted.class,
				nextStarted(workout, ActivityDayCompleted.class)).setup().get();
		assertEquals("Challenge completed!", text(completed, R.id.dayCompletedTitle));
		// The achievement for challenge 1 is stored locally, and the progress row is gone, so its
		// id reads null.
		assertEquals(1, db.getAchievements().size());
		assertEquals("1", db.getAchievements().get(0).getAchievement());
		assertEquals(null, db.getProgressChallenge("1").getId());
		awaitServer("\"achievement\":\"1\"");
	}

	@Test
	public void theTimerCountsDownWithItsSoundsPausesAndStops() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer reports a 200 ms duration, and the create listener collects the
		// shadows in creation order for the sound check below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		WorkoutActivity workout = startWorkout("1", "101");
		View play = workout.findViewById(R.id.challengeTimerPlay);
		View pause = workout.findViewById(R.id.challengeTimerPause);
		// 101 is done, so this is the 16-second Arm Circles exercise.
		assertEquals("00:16", text(workout, R.id.challengeTimerDuration));

		// The countdown starts once the start sound (200 ms here) has played, one second a tick
		play.performClick();
		// 200 ms of start sound and then 5.5 s of countdown give 5 whole ticks: 16 - 5 = 11.
		idle(200 + 5500);
		assertEquals("00:11", text(workout, R.id.challengeTimerDuration));
		assertEquals(View.VISIBLE, pause.getVisibility());

		// Pause keeps the remaining seconds; play goes on from there
		pause.performClick();
		// Three paused seconds leave the display at 00:11.
		idle(3000);
		assertEquals("00:11", text(workout, R.id.challengeTimerDuration));
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		// After another start sound, 1.5 s bring the display from 00:11 to 00:09.
		idle(200 + 1500);
		assertEquals("00:09", text(workout, R.id.challengeTimerDuration));

		workout.findViewById(R.id.challengeTimerStop).performClick();
		// Stop resets the display to the full 16 seconds.
		idle(3000);
		assertEquals("00:16", text(workout, R.id.challengeTimerDuration));

		// A whole run: at zero the timer is reset for the next round
		play.performClick();
		// After 15.5 s of countdown, 15 ticks have passed and 00:01 remains; the next second
		// reaches zero, and the timer resets to 00:16 with play shown again.
		idle(200 + 15500);
		assertEquals("00:01", text(workout, R.id.challengeTimerDuration));
		idle(1000);
		assertEquals("00:16", text(workout, R.id.challengeTimerDuration));
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, pause.getVisibility());

		List<Integer> sounds = new ArrayList<>();
		for (ShadowMediaPlayer player : players)
			sounds.add(player.getSourceResId());
		int start = R.raw.sound_start, beep = R.raw.sound_beep;
		// One start sound per play click (three so far), then the half, three beeps and the
		// finish, in creation order.
		assertEquals(Arrays.asList(start, start, start, R.raw.sound_half, beep, beep, beep, R.raw.sound_finish), sounds);

		// Leaving the workout ends a running countdown
		play.performClick();
		// 2.5 s of countdown give 2 ticks, 16 - 2 = 14. The TextView is kept from before the
		// destroy, so the reset can be read on it afterwards.
		idle(200 + 2500);
		TextView duration = (TextView) workout.findViewById(R.id.challengeTimerDuration);
		assertEquals("00:14", duration.getText().toString());
		workoutController.pause().stop().destroy();
		idle(3000);
		assertEquals("00:16", duration.getText().toString());
	}

	@Test
	public void aRestDayShowsItsScreenAndIsPassed() throws Exception {
		// Day 7 is a rest day. The item click passes a null view, and position 0 opens
		// RestDayActivity.
		MainActivity main = dashboard("7");
		ListView exercises = (ListView) main.findViewById(R.id.dashContentExercises);
		exercises.performItemClick(null, 0, 0);
		RestDayActivity rest = Robolectric.buildActivity(RestDayActivity.class,
				nextStarted(main, RestDayActivity.class)).setup().get();
		rest.findViewById(R.id.challengeRestClose).performClick();
		assertTrue(rest.isFinishing());

		main.findViewById(R.id.dashContentStart).performClick();
		WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class,
				nextStarted(main, WorkoutActivity.class)).setup().get();
		// A rest day has a single zero-second entry; completing it moves the progress on to day 8.
		assertEquals("I completed 0 sec Rest Day", text(workout, R.id.challengeButtonCompleted));
		workout.findViewById(R.id.challengeButtonCompleted).performClick();
		assertEquals("8", db.getProgressChallenge("1").getDay());
	}

	@Test
	public void theDemoFromTheWorkoutShowsStepsTipsAndVideo() throws Exception {
		WorkoutActivity workout = startWorkout("1");
		// The question mark opens the demo for the current exercise, Push Ups on day 1.
		workout.findViewById(R.id.imageViewQuestionMark).performClick();
		ExerciseDemo demo = Robolectric.buildActivity(ExerciseDemo.class,
				nextStarted(workout, ExerciseDemo.class)).setup().get();

		assertEquals("Push Ups", text(demo, R.id.exerciseDemoTitle));
		LinearLayout steps = (LinearLayout) demo.findViewById(R.id.exerciseDemoSteps);
		// Three step rows, each numbered by a badge; the first is checked for its number and text.
		assertEquals(3, steps.getChildCount());
		View first = steps.getChildAt(0);
		assertEquals("1", ((TextView) first.findViewById(R.id.textViewExerciseBadge)).getText().toString());
		assertEquals("Lie face down with your hands under your shoulders.",
				((TextView) first.findViewById(R.id.textViewStepByStepListContent)).getText().toString());
		assertTrue(text(demo, R.id.exerciseDemoTips).contains("Keep your back straight."));
		// Clicking the video button starts an activity whose data is the video's URL.
		assertEquals("Watch the video (0:45)", text(demo, R.id.exerciseDemoVideo));
		demo.findViewById(R.id.exerciseDemoVideo).performClick();
		Intent video = shadowOf(demo).getNextStartedActivity();
		assertEquals("https://api.example/videos/push_ups.mp4", video.getDataString());
	}
}
