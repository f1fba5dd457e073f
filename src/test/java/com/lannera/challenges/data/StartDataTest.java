/*
 * Starts MainActivity under Robolectric and checks what its start-up did to the database. The
 * first test compares the seeded challenges and exercises with the asset JSON field by field, then
 * shows that a second start loads nothing. The second test builds an old-format database file
 * holding one user and marks the app logged in. It then expects that user in DatabaseHelper and
 * the old file gone.
 */
package com.lannera.challenges.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Challenge;
import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.entities.GetChallengesResponse;
import com.lannera.challenges.entities.GetExercisesResponse;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The catalogue seeded once at first start and the old database's user migrated, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartDataTest {

	static {
		// Started when the class loads, before any MainActivity in these tests is created.
		StubServer.ensureRunning();
	}

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Parses an asset straight into the given response type.
	 */
	private <T> T readAsset(String name, Class<T> type) throws Exception {
		return new Gson().fromJson(new InputStreamReader(app.getAssets().open(name), "UTF-8"), type);
	}

	/** Not logged in, onCreate hands on to Splash and finishes, so Android runs no later callback. */
	@Test
	public void firstStartSeedsTheCatalogueFromTheAssetsOnce() throws Exception {
		Robolectric.buildActivity(MainActivity.class).create();
		DatabaseHelper db = DatabaseHelper.getInstance(app);

		Challenge[] assetChallenges = readAsset("vanilla_challenges.json", GetChallengesResponse.class).getChallenges();
		List<String> categories = new ArrayList<>();
		assertEquals(assetChallenges.length, db.getChallenges().size());
		for (Challenge expected : assetChallenges) {
			Challenge c = db.getChallenge(expected.getId());
			assertEquals(expected.getTitle(), c.getTitle());
			assertArrayEquals(expected.getCategory_ids(), c.getCategory_ids());
			assertEquals(expected.getExercises().length, c.getExercises().length);
			// The last exercise of every seeded challenge falls on day 30.
			assertEquals(30, c.getExercises()[c.getExercises().length - 1].getDay());
			categories.addAll(Arrays.asList(c.getCategory_ids()));
		}
		// Together the challenges cover at least these five category ids.
		assertTrue(categories.containsAll(Arrays.asList("6", "7", "8", "9", "11")));

		Exercise[] assetExercises = readAsset("vanilla_exercises.json", GetExercisesResponse.class).getExercises();
		assertEquals(assetExercises.length, db.getAllExercises().size());
		for (Exercise expected : assetExercises) {
			int id = Integer.parseInt(expected.getId());
			Exercise e = db.getExercise(id);
			assertEquals(expected.getTitle(), e.getTitle());
			assertEquals(expected.getImage_url(), e.getImage_url());
			assertEquals(expected.getVideo_duration(), e.getVideo_duration());
			// Steps are matched by count and by the first step's text; tips only by count.
			assertEquals(expected.getSteps().length, db.getStepsById(id).length);
			assertEquals(expected.getSteps()[0].getText(), db.getStepsById(id)[0].getText());
			assertEquals(expected.getTips().length, db.getTipsById(id).length);
		}

		// A second start finds the first-run flag cleared and loads nothing again.
		db.getWritableDatabase().delete("exercises", null, null);
		// With the exercises table emptied, a reload would refill it; checkExercisesLoaded staying
		// false shows that none happened.
		Robolectric.buildActivity(MainActivity.class).create();
		assertFalse(db.checkExercisesLoaded());
	}

	@Test
	public void userOfTheOldDatabaseIsMovedAtStartAndTheOldFileDeleted() throws Exception {
		// The old database lives where the app keeps its databases; mkdirs is needed because the
		// directory may not exist yet in a fresh test.
		File oldFile = app.getDatabasePath("Thirty_Day_Fitness_DB");
		oldFile.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldFile, null);
		old.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, firstname TEXT, lastname TEXT, sex TEXT,"
				+ " email TEXT, active TEXT, rcv_newsletter INTEGER, image_url TEXT, bio TEXT, facebook_id TEXT,"
				+ " twitter_screen_name TEXT, token TEXT)");
		// Only some columns are filled and bio is empty, so the move runs with gaps in the old
		// row.
		old.execSQL("INSERT INTO users (firstname, lastname, email, bio, token) VALUES (?,?,?,?,?)",
				new Object[]{"Ann", "Lee", "ann@example.com", "", "old-token"});
		old.setVersion(2);
		old.close();
		// Logged in and tutorial seen, so setup runs the full start instead of handing on to
		// Splash.
		app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(MainActivity.LOGGED_IN, true).putBoolean(MainActivity.TUTORIAL_SHOWN, true).commit();

		Robolectric.buildActivity(MainActivity.class).setup();

		User user = DatabaseHelper.getInstance(app).getUser();
		assertNotNull(user);
		assertEquals("ann@example.com", user.getEmail());
		assertEquals("Lee", user.getLastname());
		assertEquals("old-token", user.getToken());
		// The move removes the old file once its user is copied.
		assertFalse(oldFile.exists());
	}
}
