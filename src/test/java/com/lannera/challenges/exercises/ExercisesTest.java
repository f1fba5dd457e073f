/*
 * Drives the Exercises section of MainActivity through Robolectric, with preferences marking the
 * user logged in and the tutorial seen. The tests cover the four category tabs and their featured
 * pagers, the tablet grid, opening an exercise demo, playing a video online and offline, and
 * offline thumbnails. Each test calls open(), which builds the activity, switches to Exercises and
 * drains the main looper. Only then can page() find a tab's fragment. offline() clears the active
 * network, so it must run before whichever step checks connectivity: before open() when images
 * load, or before a click when the click checks.
 */
package com.lannera.challenges.exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.ExerciseDemo;
import com.lannera.challenges.adapters.ExerciseFragmentAdapter;
import com.lannera.challenges.adapters.ExerciseGridAdapter;
import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.fragments.ExercisesContent;
import com.lannera.challenges.stub.StubServer;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Exercises section, opened from MainActivity, over the bundled catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExercisesTest {

	/**
	 * The toasts are compared to this text exactly, so it must match the app's message word for
	 * word.
	 */
	private static final String NO_INTERNET = "No internet connection available to play this video";
	/**
	 * Set by open() and null until then, so every test calls open() before page() or any view
	 * lookup.
	 */
	private MainActivity main;

	@Before
	public void loggedIn() throws Exception {
		StubServer.ensureRunning();
		// Picasso's singleton outlives the test's application, and Robolectric quits its
		// dispatcher thread after each test: a fresh Picasso for each test
		Field picasso = Picasso.class.getDeclaredField("singleton");
		// The field is not accessible from here, so reflective access is opened before writing it.
		picasso.setAccessible(true);
		// A static field takes null as its target, and clearing it makes the next Picasso lookup
		// build a new instance for this test's application.
		picasso.set(null, null);
		// commit() writes at once, so MainActivity reads both flags when open() builds it. Without
		// TUTORIAL_SHOWN, MainActivity starts the tutorial instead, as MainNavigationTest shows.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(MainActivity.LOGGED_IN, true).putBoolean(MainActivity.TUTORIAL_SHOWN, true).commit();
	}

	/**
	 * setup() takes the activity through create, start and resume. idle() then runs the pending
	 * fragment transactions, so the section's pages exist before page() looks them up.
	 */
	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showExercises();
		idle();
	}

	@Test
	public void eachTabShowsItsCategoryAndFeatured() {
		open();
		// Positions in tabs, titles and featured match pager positions 0 to 3: Arms, Core, Legs,
		// Strength.
		int[] tabs = {R.id.LinearLayoutArms, R.id.LinearLayoutCore, R.id.LinearLayoutLegs, R.id.LinearLayoutStrength};
		String[][] titles = {{"Push Ups", "Tricep Dips", "Arm Circles"}, {"Crunches", "Plank"},
				{"Squats", "Lunges", "Wall Sit"}, {"Push Ups", "Plank", "Squats", "Burpees"}};
		String[][] featured = {{"Push Ups"}, {"Crunches"}, {"Squats"}, {"Push Ups", "Squats", "Burpees"}};
		ViewPager sections = (ViewPager) main.findViewById(R.id.ExcersisesContentPager);
		// The loop walks from Strength back to Arms. The pager starts at 0, so each click moves
		// it, and Arms is checked only after it has been left and selected again.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(i, sections.getCurrentItem());
			// The selected tab must carry a ColorDrawable background, or the cast fails; its
			// colour must be pink.
			assertEquals(main.getResources().getColor(R.color.pink),
					((ColorDrawable) main.findViewById(tabs[i]).getBackground()).getColor());
			View page = page(i).getView();
			assertEquals(Arrays.asList(titles[i]), titles(((AbsListView) page.findViewById(R.id.listViewExercises)).getAdapter()));
			// The featured pager of each page lists that category's featured exercises in order,
			// for example Push Ups, Squats, Burpees for Strength.
			ExerciseFragmentAdapter pager = (ExerciseFragmentAdapter) ((ViewPager) page.findViewById(R.id.pager)).getAdapter();
			List<String> shown = new ArrayList<String>();
			// Titles are read from each fragment's arguments, not from views, so the fragments
			// need not be attached to be checked.
			for (int f = 0; f < pager.getCount(); f++)
				shown.add(pager.getItem(f).getArguments().getString(ExercisesContent.TITLE));
			assertEquals(Arrays.asList(featured[i]), shown);
		}
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-xhdpi")
	public void tabletShowsGrid() {
		open();
		View page = page(2).getView();
		assertNull(page.findViewById(R.id.listViewExercises));
		AbsListView grid = (AbsListView) page.findViewById(R.id.exerciseContentExercises);
		assertEquals(ExerciseGridAdapter.class, grid.getAdapter().getClass());
		assertEquals(Arrays.asList("Squats", "Lunges", "Wall Sit"), titles(grid.getAdapter()));
	}

	@Test
	public void tappingAnExerciseOpensItsDemo() {
		open();
		AbsListView list = (AbsListView) page(0).getView().findViewById(R.id.listViewExercises);
		// A fresh row view is built for position 1 (Tricep Dips) and clicked with position 1 and
		// id 1. The extras below carry ID 2, so the demo's id comes from the exercise, not from
		// the row position.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// getNextStartedActivity pops the intent the shadow recorded, so a second call would not
		// return it again.
		Intent demo = shadowOf(main).getNextStartedActivity();
		assertEquals(ExerciseDemo.class.getName(), demo.getComponent().getClassName());
		Bundle extras = demo.getExtras();
		assertEquals(2, extras.getInt(ExercisesContent.ID));
		assertEquals("Tricep Dips", extras.getString(ExercisesContent.TITLE));
		assertEquals("https://api.example/images/tricep_dips.png", extras.getString(ExercisesContent.IMAGE_SRC));
		assertEquals("https://api.example/videos/tricep_dips.mp4", extras.getString(ExercisesContent.VIDEO_URL));
		assertEquals("0:40", extras.getString(ExercisesContent.VIDEO_DURATION));
	}

	@Test
	public void playOpensTheVideoOnlineAndToastsOffline() {
		open();
		View page = page(0).getView();
		AbsListView list = (AbsListView) page.findViewById(R.id.listViewExercises);
		// Arm Circles has no video: no play icon
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.imageViewPlayImage).getVisibility());
		// This row view is kept and clicked again after going offline, so both clicks go through
		// the same listener.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.imageViewPlayImage).performClick();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://api.example/videos/push_ups.mp4", video.getDataString());

		// Connectivity is cut after the first play, so the same icon must now give a toast. The
		// play handler therefore checks the network at click time.
		offline();
		row.findViewById(R.id.imageViewPlayImage).performClick();
		assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
		// Clearing the toast record makes the next assertion prove that the featured pager's play
		// icon raised its own toast.
		ShadowToast.reset();
		// findViewById returns the first play icon in the featured pager's tree, which is the
		// first featured page's.
		page.findViewById(R.id.pager).findViewById(R.id.imageViewPlayImage).performClick();
		assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
		// Neither offline click started anything; the only intent was already popped after the
		// online click.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineImagesComeFromTheBundledCopies() throws Exception {
		// The network is cut before open(), so every image request starts with no connection.
		offline();
		open();
		// Strength has four exercises; its featured thumbnail is the first one found inside the
		// featured pager.
		View page = page(3).getView();
		AbsListView list = (AbsListView) page.findViewById(R.id.listViewExercises);
		ImageView featured = (ImageView) page.findViewById(R.id.pager).findViewById(R.id.imageViewExerciseListThumbnail);
		List<ImageView> thumbnails = new ArrayList<ImageView>();
		// Each row is built once and kept, so the images Picasso delivers later land in these same
		// ImageViews.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			thumbnails.add((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.imageViewExerciseListThumbnail));
		// Picasso's dispatcher hands results on in batches, after a delay on the (paused) clock
		for (int i = 0; i < 100 && (featured.getDrawable() == null || thumbnails.get(3).getDrawable() == null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The loop only waited on two views; the assertions after it check the featured image and
		// every row.
		assertNotNull(featured.getDrawable());
		for (ImageView thumbnail : thumbnails)
			assertNotNull(thumbnail.getDrawable());
	}

	/**
	 * Returns the fragment the support FragmentPagerAdapter added under its
	 * "android:switcher:<pager id>:<position>" tag. It looks in the Exercises fragment's child
	 * manager, because the pages are added there. It returns null for a position not yet created.
	 */
	private Fragment page(int position) {
		Fragment exercises = main.getCurrentFragment();
		return exercises.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ExcersisesContentPager + ":" + position);
	}

	/**
	 * Every adapter item must be an Exercise, or the cast throws. An empty adapter gives an empty
	 * list.
	 */
	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((Exercise) adapter.getItem(i)).getTitle());
		return titles;
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection. The change stays in place for
		// the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Runs every task due now on the main looper without moving the clock forward, so delayed
	 * tasks stay pending.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
