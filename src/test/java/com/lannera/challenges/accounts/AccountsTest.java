/*
 * Drives the account screens end to end under Robolectric. Each test starts at MainActivity and
 * walks through Splash to Register or Login with fromSplash, types into the fields and clicks. It
 * then checks what StubServer recorded, the shared preferences and DatabaseHelper. Results arrive
 * asynchronously, so waitFor and waitForStart poll a condition, sleeping and idling the main
 * looper, and fail the test if it is still false after 100 rounds. Started activities are read off
 * the activity's shadow and then built by hand, because Robolectric does not launch them itself.
 */
package com.lannera.challenges.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.Login;
import com.lannera.challenges.activities.Register;
import com.lannera.challenges.activities.Splash;
import com.lannera.challenges.activities.TutorialActivity;
import com.lannera.challenges.activities.TwitterActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.stub.StubServer;
import com.lannera.challenges.sync.ConnectionClient;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Welcome, register, log in, Facebook and Twitter, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void setUp() throws Exception {
		// Called before every test; its return value, used in the login test further down, is the
		// base address that the browser URL is checked against.
		StubServer.ensureRunning();
	}

	@Test
	public void registerWithGoodInputLogsInAndOpensTheTutorial() throws Exception {
		// nanoTime keeps the email unique, so registering does not run into an account left on the
		// shared server by an earlier test.
		String email = "ann" + System.nanoTime() + "@example.com";
		Register register = fromSplash(R.id.splashRegister, Register.class);
		fill(register, R.id.editTextFirstName, "ann");
		fill(register, R.id.editTextLastName, "Lee");
		fill(register, R.id.editTextEmail, email);
		fill(register, R.id.editTextPassword, "secret1");
		fill(register, R.id.editTextConfirmPassword, "secret1");
		register.findViewById(R.id.buttonSubmit).performClick();

		// A successful registration ends in a start of MainActivity; the returned intent is reused
		// below to build that activity.
		Intent main = waitForStart(register, MainActivity.class);
		JsonObject user = StubServer.account(email).getAsJsonObject("user");
		// The account holds "Ann" for the typed "ann", so the first name is capitalised between
		// the field and the stored record.
		assertEquals("Ann", user.get("firstname").getAsString());
		assertTrue(prefs().getBoolean(MainActivity.LOGGED_IN, false));
		assertEquals(user.get("token").getAsString(), prefs().getString(MainActivity.AUTH_TOKEN, null));
		assertEquals(email, DatabaseHelper.getInstance(register).getUser().getEmail());

		// With TUTORIAL_SHOWN unset for a new user, MainActivity's setup starts TutorialActivity
		// first.
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(TutorialActivity.class.getName(),
				shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerShowsFieldErrorsAndSendsNothing() throws Exception {
		Register register = fromSplash(R.id.splashRegister, Register.class);
		fill(register, R.id.editTextFirstName, "Ann");
		fill(register, R.id.editTextEmail, "ann.example.com");
		fill(register, R.id.editTextPassword, "secret1");
		fill(register, R.id.editTextConfirmPassword, "secret2");
		// Three faults at once: an empty last name, an email without an at sign, and a
		// confirmation that differs from the password.
		register.findViewById(R.id.buttonSubmit).performClick();

		assertEquals(register.getString(R.string.edit_text_empty_message), error(register, R.id.editTextLastName));
		assertEquals(register.getString(R.string.non_valid_email), error(register, R.id.editTextEmail));
		assertEquals(register.getString(R.string.passwords_not_match), error(register, R.id.editTextConfirmPassword));
		// account returns null for an email it does not know, which shows no registration request
		// went out.
		assertNull(StubServer.account("ann.example.com"));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void loginRefusesAWrongPasswordAndRestoresProgressWithTheRightOne() throws Exception {
		String email = "bo" + System.nanoTime() + "@example.com";
		// The seeded account carries progress for challenge 1 at day 3 with exercise 105 done,
		// plus achievement 2 for challenge 2; the right login must copy these into the local
		// database.
		StubServer.addUser(email, "right1", "{\"progress\":{\"challenges\":[{\"id\":\"1\",\"day\":\"3\","
				+ "\"completed_chex_ids\":[\"105\"]}]},\"achievements\":{\"challenges\":[{\"id\":\"2\",\"achievement\":\"2\"}]}}");
		Login login = fromSplash(R.id.splashLogin, Login.class);
		fill(login, R.id.editTextEmail, email);
		fill(login, R.id.editTextPassword, "wrong1");
		login.findViewById(R.id.buttonLogin).performClick();
		// The refusal is reported by a toast, so the test waits until one has been shown.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean(MainActivity.LOGGED_IN, false));

		// Same Login screen; only the password changes.
		fill(login, R.id.editTextPassword, "right1");
		login.findViewById(R.id.buttonLogin).performClick();
		waitForStart(login, MainActivity.class);
		DatabaseHelper db = DatabaseHelper.getInstance(login);
		assertEquals(3, db.getLatestDay("1"));
		assertEquals("105", db.getProgressChallenge("1").getCompleted_chex_ids()[0]);
		assertEquals("2", db.getAchievements().get(0).getAchievement());
		// After a successful login the password itself is kept in preferences.
		assertEquals("right1", prefs().getString(MainActivity.PASSWORD, null));
	}

	@Test
	public void facebookRegisterReachesTheServer() throws Exception {
		Register register = fromSplash(R.id.splashRegister, Register.class);
		// The social button completes without user input here; StubServer keys the new account by
		// the id "1000", which also becomes the local user's facebook id.
		register.findViewById(R.id.registerFBButton).performClick();
		waitForStart(register, MainActivity.class);
		assertEquals("Fay", StubServer.account("1000").getAsJsonObject("user").get("firstname").getAsString());
		assertEquals("1000", DatabaseHelper.getInstance(register).getUser().getFacebook_id());
	}

	@Test
	public void twitterLoginGoesThroughTheBrowserStepToTheServer() throws Exception {
		Login login = fromSplash(R.id.splashLogin, Login.class);
		login.findViewById(R.id.loginTwitterButton).performClick();
		// The button only starts TwitterActivity, which is then built from that intent.
		Intent twitterIntent = shadowOf(login).getNextStartedActivity();
		ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, twitterIntent)
				.setup();
		// The next start is a browser view rather than an app screen, so no class is checked.
		Intent browser = waitForStart(twitter.get(), null);
		assertTrue(browser.getDataString().startsWith(StubServer.ensureRunning() + "/twitter/oauth/authenticate"));

		// the browser's part: Twitter calls the app back with a verifier
		twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("oauth://twitter?oauth_verifier=verifier")));
		// Delivering the callback through newIntent leads to a stored twitter_token and a start of
		// Login.
		Intent back = waitForStart(twitter.get(), Login.class);
		assertTrue(prefs().getString("twitter_token", "").length() > 0);
		// Login built from that intent carries on with the login unaided and reaches MainActivity
		// as stub_tweeter.
		Login again = Robolectric.buildActivity(Login.class, back).setup().get();
		waitForStart(again, MainActivity.class);
		assertNotNull(StubServer.account("stub_tweeter"));
		assertEquals("stub_tweeter", DatabaseHelper.getInstance(again).getUser().getTwitter_screen_name());
	}

	@Test
	public void anUnknownTokenIsRefusedWithTheServersMessage() throws Exception {
		// commit writes synchronously, so the unknown token is in place before the client reads
		// it.
		prefs().edit().putString(MainActivity.AUTH_TOKEN, "stale").commit();
		// A one-element array lets the anonymous listener hand the message back to the test.
		final String[] error = new String[1];
		ConnectionClient client = new ConnectionClient(RuntimeEnvironment.getApplication());
		client.setListener(new ConnectionClient.ConnectionClientListener() {
			public void onSuccess() {
			}

			public void onComplete() {
			}

			public void errorMessageRecieved(String message) {
				error[0] = message;
			}

			public void loggedIn() {
			}
		});
		// The request carries the stale token, and the refusal comes back through
		// errorMessageRecieved.
		client.clearAllData();
		waitFor(() -> error[0] != null);
		assertEquals("Your session has expired, please log in again", error[0]);
	}

	/** A fresh install: MainActivity opens Splash, whose button opens the given screen. */
	private static <T extends Activity> T fromSplash(int button, Class<T> type) {
		// create only: without a login, MainActivity starts Splash at once, and that intent is
		// read from its shadow.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent splashIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(Splash.class.getName(), splashIntent.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, splashIntent).setup().get();
		splash.findViewById(button).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs the main looper until the activity starts another one (of the given class, if any). */
	private static Intent waitForStart(Activity activity, Class<?> type) throws InterruptedException {
		// peek leaves the intent queued, so the following get returns that same intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (type != null)
			assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds; the check after the loop turns a timeout
		// into a failed assertion.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Idling after each sleep runs whatever background work has posted back to the main
			// looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}
}
