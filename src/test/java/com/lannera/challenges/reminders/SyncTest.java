/*
 * Checks the nightly sync. Creating MainActivity must schedule alarms repeating once a day whose
 * intents target the two check services. Each service, run against the server, stores the
 * challenges and exercises changed since the date kept in preferences and then moves that date on.
 * run invokes an IntentService's onHandleIntent by reflection on a worker thread while the test
 * thread idles the main looper, then waits for Volley's dispatcher threads to end. A second pass
 * with the advanced dates must change neither the dates nor the row counts.
 */
package com.lannera.challenges.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.services.CheckChallengeService;
import com.lannera.challenges.services.CheckExerciseService;
import com.lannera.challenges.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** MainActivity schedules the nightly services, which store what the server changed since the date. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static final String SINCE = "2016-01-01T00:00:00";
	private Application app;
	private SharedPreferences prefs;
	private DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		StubServer.ensureRunning();
		app = RuntimeEnvironment.getApplication();
		db = DatabaseHelper.getInstance(app);
		prefs = app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void mainActivitySchedulesBothServicesDaily() {
		// create alone is enough; the alarms are read without resuming the activity.
		Robolectric.buildActivity(MainActivity.class).create();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Only alarms repeating every INTERVAL_DAY count. Their target class names are collected
		// into a set, which must equal exactly the two services.
		Set<String> services = alarms.stream().filter(a -> a.interval == AlarmManager.INTERVAL_DAY)
				.map(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()).collect(Collectors.toSet());
		assertEquals(Set.of(CheckChallengeService.class.getName(), CheckExerciseService.class.getName()), services);
	}

	/** Runs the service's work off the main thread while the main looper delivers Volley's answer. */
	private void run(Class<? extends IntentService> type) throws Exception {
		// Number of dispatcher threads before this service starts, used later as the baseline.
		long threads = volleyThreads();
		IntentService service = Robolectric.buildService(type).create().get();
		// onHandleIntent is protected, so it is reached by reflection; getDeclaredMethod finds it
		// only when type itself declares it.
		Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		// The work runs off the main thread because the answer arrives through the main looper,
		// which this test thread has to keep idling.
		Thread worker = new Thread(() -> {
			try {
				handle.invoke(service, new Intent(app, type));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		worker.start();
		// Up to 100 rounds of idling the looper and joining for 50 ms, about 5 seconds in all.
		for (int i = 0; i < 100 && worker.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(50);
		}
		assertTrue(!worker.isAlive());
		// The service leaves no request dispatcher threads running
		for (int i = 0; i < 50 && volleyThreads() > threads; i++) {
			Thread.sleep(20);
		}
		assertTrue(volleyThreads() <= threads);
	}

	private static long volleyThreads() {
		// Counts the live threads that are Volley network or cache dispatchers.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
	}

	@Test
	public void servicesStoreWhatChangedSinceTheDateOnce() throws Exception {
		User user = new User();
		user.setEmail("sync@b.example");
		user.setToken(StubServer.addUser("sync@b.example", "secret1", null));
		db.setUser(user);
		// Both dates are set to SINCE, so each service asks for every change made since then.
		prefs.edit().putString("last_challenge_update_date", SINCE).putString("last_exercise_update_date", SINCE).commit();

		run(CheckChallengeService.class);
		run(CheckExerciseService.class);
		// The server's changes must be applied: challenge 12 with one exercise on day 30, no
		// challenge 1, exercise 2 titled Tricep Dips, and exercise 1 with no title.
		assertNotNull(db.getChallenge("12"));
		assertEquals(1, db.getExercisesByDay(30, "12").size());
		assertNull(db.getChallenge("1"));
		assertEquals("Tricep Dips", db.getExercise(2).getTitle());
		assertNull(db.getExercise(1).getTitle());
		// The empty default makes a missing date differ from SINCE as well.
		String challengeDate = prefs.getString("last_challenge_update_date", "");
		String exerciseDate = prefs.getString("last_exercise_update_date", "");
		assertNotEquals(SINCE, challengeDate);
		assertNotEquals(SINCE, exerciseDate);

		// Counts taken after the first pass; the second pass must leave them and both dates as
		// they are.
		int challenges = db.getChallenges().size();
		int exercises = db.getAllExercises().size();
		run(CheckChallengeService.class);
		run(CheckExerciseService.class);
		assertEquals(challengeDate, prefs.getString("last_challenge_update_date", ""));
		assertEquals(exerciseDate, prefs.getString("last_exercise_update_date", ""));
		assertEquals(challenges, db.getChallenges().size());
		assertEquals(exercises, db.getAllExercises().size());
	}
}
