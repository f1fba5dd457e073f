/*
 * Covers the tutorial MainActivity starts when the tutorial flag is unset, and moving between the
 * five sections by the drawer on phones and by buttons on tablets. It also covers the progress
 * dialog and keeping the current section across recreation. Before each test, only LOGGED_IN is
 * set and a user with a first name is stored. TUTORIAL_SHOWN is set in start(), so the tutorial
 * test, which builds MainActivity itself, sees the tutorial launched. settle() steps the drawer's
 * slide, since nothing draws here to drive it.
 */
package com.lannera.challenges.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.TutorialActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.fragments.ChallengeMenu;
import com.lannera.challenges.fragments.DashBoard;
import com.lannera.challenges.fragments.Exercises;
import com.lannera.challenges.fragments.ProfileMain;
import com.lannera.challenges.fragments.Settings;
import com.lannera.challenges.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The tutorial and the navigation between the five sections, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainNavigationTest {

	@Before
	public void loggedIn() throws Exception {
		StubServer.ensureRunning();
		Context app = RuntimeEnvironment.getApplication();
		// TUTORIAL_SHOWN is left unset here; tests that do not want the tutorial go through
		// start().
		app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(MainActivity.LOGGED_IN, true).commit();
		User user = new User();
		user.setFirstname("Ann");
		// A stored user with a first name, saved through DatabaseHelper before any activity is
		// built.
		DatabaseHelper.getInstance(app).setUser(user);
	}

	@Test
	public void tutorialShowsGotItOnlyOnTheLastSlide() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the tutorial flag unset, the first started activity is the tutorial.
		Intent tutorial = shadowOf(main).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// Robolectric records started activities without running them, so the tutorial is built by
		// hand from the recorded intent.
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorialPager);
		View gotIt = activity.findViewById(R.id.button1);
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i);
			idle();
			// On slides 0 to 3, Got it is INVISIBLE, not GONE, so it keeps its space; only on
			// slide 4, the last of five, is it VISIBLE.
			assertEquals(i == 4 ? View.VISIBLE : View.INVISIBLE, gotIt.getVisibility());
		}
		gotIt.performClick();
		// Got it finishes the tutorial activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerShowsEachSection() {
		MainActivity main = start().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// items and sections are paired by index. Dashboard, the starting section, comes last, so
		// each click changes the section and the loop ends where it began.
		int[] items = {R.id.layoutChallenges, R.id.layoutExercises, R.id.layoutProfile, R.id.layoutSettings, R.id.layoutDashboard};
		Class<?>[] sections = {ChallengeMenu.class, Exercises.class, ProfileMain.class, Settings.class, DashBoard.class};
		for (int i = 0; i < items.length; i++) {
			// The drawer is opened again each round, before the next item is clicked.
			drawer.openDrawer(GravityCompat.START);
			settle(drawer);
			assertTrue(drawer.isDrawerOpen(GravityCompat.START));
			main.findViewById(items[i]).performClick();
			settle(drawer);
			assertTrue(sections[i].isInstance(main.getCurrentFragment()));
		}
		assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
	}

	@Test
	public void progressHiddenRightAfterItIsShownGoesAndShowsAgain() {
		MainActivity main = start().get();
		// Hide is called before the show has been processed, so both are still pending when idle()
		// runs. No "dialog" fragment may remain afterwards.
		main.showProgress();
		main.hideProgress();
		idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
		// A later show must still add the dialog, so the hide above must not block it.
		main.showProgress();
		idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-xhdpi")
	public void tabletButtonsSwitchSectionsAndRecreationKeepsTheSection() {
		ActivityController<MainActivity> controller = start();
		MainActivity main = controller.get();
		// On the tablet layout, the main screen's buttons switch sections instead of the drawer.
		main.findViewById(R.id.MainExercises).performClick();
		idle();
		assertTrue(main.getCurrentFragment() instanceof Exercises);

		// recreate() returns a new activity instance, and the old reference is dropped. The
		// section must survive the restart, and the options menu must belong to it.
		main = controller.recreate().get();
		idle();
		assertTrue(main.getCurrentFragment() instanceof Exercises);
		assertNotNull(optionsMenu(main).findItem(R.id.menu_exercises));

		main.findViewById(R.id.MainDashboard).performClick();
		idle();
		assertTrue(main.getCurrentFragment() instanceof DashBoard);
		assertNotNull(optionsMenu(main).findItem(R.id.menu_dash));
	}

	private static Menu optionsMenu(MainActivity main) {
		// PopupMenu is used only to get an empty Menu. onCreateOptionsMenu fills it, so the items
		// for the current section can be checked.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.container)).getMenu();
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Marks the tutorial as seen so MainActivity shows its sections directly, and returns the
	 * controller so a test can recreate the activity.
	 */
	private ActivityController<MainActivity> start() {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(MainActivity.TUTORIAL_SHOWN, true).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** Lets the drawer's slide finish: nothing draws here, so its scroll is stepped by hand. */
	private static void settle(DrawerLayout drawer) {
		// 40 steps of 20 ms give 800 ms of looper time. computeScroll after each step moves the
		// drawer's slide along.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}

	/**
	 * Runs only tasks due now; the clock is not advanced.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
