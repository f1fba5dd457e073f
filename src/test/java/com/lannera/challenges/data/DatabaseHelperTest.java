/*
 * Checks DatabaseHelper directly, with no activity, on the instance for the test's application.
 * Two tests first load the catalogue from the bundled assets with loadVanillaDatabase. The
 * progress test relies on finding no progress at its start, a freshly created database for each
 * test.
 */
package com.lannera.challenges.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Challenge;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.entities.GetProgressResponse;
import com.lannera.challenges.entities.ProgressChallenge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The database rules: array packing, day lists, progress and achievements. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		// Because the singleton is cleared when each test's application starts, getInstance builds
		// a helper bound to this test's application.
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private static ProgressChallenge progress(String id, String day, String... chexIds) {
		ProgressChallenge p = new ProgressChallenge();
		p.setId(id);
		p.setDay(day);
		p.setCompleted_chex_ids(chexIds);
		return p;
	}

	@Test
	public void arraysArePackedIntoOneColumnAndEmptyPartsDropped() {
		String packed = DatabaseHelper.convertArrayToString(new String[]{"a", "", "b"});
		// The separator is "__,__": "a" + "__,__" + "" + "__,__" + "b" gives this string, and
		// unpacking drops the empty middle part.
		assertEquals("a__,____,__b", packed);
		assertArrayEquals(new String[]{"a", "b"}, DatabaseHelper.convertStringToArray(packed));
		assertEquals("", DatabaseHelper.convertArrayToString(new String[0]));
		assertEquals(0, DatabaseHelper.convertStringToArray("").length);
		assertEquals(0, DatabaseHelper.convertStringToArray(null).length);
	}

	@Test
	public void exercisesByDayListOneChallengesDayWithTitles() {
		db.loadVanillaDatabase(RuntimeEnvironment.getApplication());

		// The day comes first, then the challenge id.
		ArrayList<ExerciseListItem> day1 = db.getExercisesByDay(1, "1");
		assertEquals(2, day1.size());
		assertEquals("Push Ups", day1.get(0).getTitle());
		assertEquals("https://api.example/images/push_ups.png", day1.get(0).getImageUrl());
		assertEquals("0", day1.get(0).getIs_duration());
		assertEquals("Arm Circles", day1.get(1).getTitle());
		assertEquals("1", day1.get(1).getIs_duration());

		ArrayList<ExerciseListItem> day7 = db.getExercisesByDay(7, "1");
		assertEquals(1, day7.size());
		assertEquals("Rest Day", day7.get(0).getTitle());
		// Past the last day the list is simply empty.
		assertEquals(0, db.getExercisesByDay(31, "1").size());

		// An exercise that comes without a duration is stored too
		db.insertOrUpdateChallenges(new Gson().fromJson("[{\"id\":\"40\",\"category_ids\":[],\"exercises\":"
				+ "[{\"chex_id\":\"4001\",\"exercise_id\":\"1\",\"day\":1,\"is_duration\":\"0\",\"repeats\":\"9\"}]}]", Challenge[].class));
		// repeats comes back as the string it was given.
		assertEquals("9", db.getExercisesByDay(1, "40").get(0).getRepeats());
	}

	@Test
	public void progressIsInsertedReplacedUpdatedAndRemoved() {
		assertEquals(0, db.getLatestDay("1"));
		// No row yet reads as day 0, and updating a missing challenge does not create one.
		db.updateProgressChallenge(progress("1", "4"));
		assertEquals(0, db.getActiveChallenges().size());

		db.insertProgress(new ProgressChallenge[]{progress("2", "1", "201"), progress("1", "1")});
		// A second insert for challenge 1 replaces its day 1 row, so two rows remain, with
		// challenge 1 at day 2.
		db.insertProgressChallenge(progress("1", "2", "101"));
		ArrayList<ProgressChallenge> active = db.getActiveChallenges();
		assertEquals(2, active.size());
		assertEquals("1", active.get(0).getId());
		assertEquals("2", active.get(0).getDay());

		db.updateProgressChallenge(progress("1", "3", "101", "102"));
		assertEquals(3, db.getLatestDay("1"));
		assertArrayEquals(new String[]{"101", "102"}, db.getProgressChallenge("1").getCompleted_chex_ids());

		db.removeProgressChallenge("1");
		// After removal a ProgressChallenge object still comes back, but its id is null.
		assertNull(db.getProgressChallenge("1").getId());
		assertEquals(1, db.getActiveChallenges().size());
	}

	@Test
	public void achievementsCountAndFeedProgressAndCompletedExercises() {
		db.loadVanillaDatabase(RuntimeEnvironment.getApplication());
		GetProgressResponse empty = db.getProgress();
		// An empty database gives zero-length arrays rather than nulls.
		assertEquals(0, empty.getProgress().getChallenges().length);
		assertEquals(0, empty.getAchievements().getChallenges().length);
		assertEquals(0, db.getCompletedExercises().size());

		db.addOrUpdateAcievement("2");
		// Adding the same achievement twice still leaves a single entry.
		db.addOrUpdateAcievement("2");
		db.insertProgressChallenge(progress("3", "5", "301"));
		GetProgressResponse filled = db.getProgress();
		assertEquals(1, filled.getAchievements().getChallenges().length);
		assertEquals("2", filled.getAchievements().getChallenges()[0].getAchievement());
		assertEquals("5", filled.getProgress().getChallenges()[0].getDay());
		assertArrayEquals(new String[]{"301"}, filled.getProgress().getChallenges()[0].getCompleted_chex_ids());

		ArrayList<ExerciseListItem> completed = db.getCompletedExercises();
		// Achievement 2 marks all of challenge 2's exercises as complete; in the asset data their
		// chex ids all begin with "2".
		assertEquals(db.getChallenge("2").getExercises().length, completed.size());
		for (ExerciseListItem item : completed) {
			assertEquals("1", item.getIs_complete());
			assertTrue(item.getChex_id().startsWith("2"));
		}
		assertEquals("Crunches", completed.get(0).getTitle());
	}
}
