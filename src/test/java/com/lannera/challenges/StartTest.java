/*
 * Robolectric tests of the app's launch, run against a stub server. On a fresh install
 * MainActivity hands over to the splash screen and finishes. With the login and tutorial flags
 * stored, it shows the dashboard instead. Each test passes the screen it reached to show.
 */
package com.lannera.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannera.challenges.activities.Splash;
import com.lannera.challenges.fragments.DashBoard;
import com.lannera.challenges.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: also the README's example (prints the screen and saves a screenshot under target/). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Before
	public void server() {
		// Runs before every test, so the server is up whichever test runs first.
		StubServer.ensureRunning();
	}

	@Test
	public void freshInstallOpensSplash() throws Exception {
		// create() alone: the activity finishes in onCreate, so Android runs none of its later steps
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		// Robolectric records started activities instead of launching them. This reads the first
		// one, and returns null if none was started.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Splash.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The splash is built from the recorded intent so it gets the same extras. setup() carries
		// it through to resume, so its views are laid out before show draws them.
		show(Robolectric.buildActivity(Splash.class, next).setup().get(), "splash");
	}

	@Test
	public void loggedInShowsDashboard() throws Exception {
		// commit() writes synchronously, so the flags are in place before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(MainActivity.LOGGED_IN, true).putBoolean(MainActivity.TUTORIAL_SHOWN, true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.getCurrentFragment() instanceof DashBoard);
		show(main, "dashboard");
	}

	/** Prints the activity, its title and its texts, and saves a screenshot to target/screenshots. */
	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("Activity: " + activity.getClass().getName() + ", title: " + activity.getTitle());
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, about 720 by 1280 pixels at
		// w360dp-h640dp-xhdpi. A view that was never laid out has zero size, which createBitmap
		// rejects.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with its whole subtree; otherwise the walk is
		// depth-first in child order.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
