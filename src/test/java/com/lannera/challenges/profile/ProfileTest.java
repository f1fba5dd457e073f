/*
 * Tests the Profile section and EditProfileActivity against accounts registered on StubServer.
 * Before each test, a new account with its own email is registered with an achievement for
 * challenge 2, then logged in through ConnectionClient. The test waits for onComplete, then builds
 * MainActivity and opens Profile. openEditor opens the editor and records its request intent in
 * editRequest, which receiveResult later needs to deliver the editor's result back to main. await
 * polls a condition with real sleeps and simulated frames. Gallery answers the image picker's
 * query with a single file path.
 */
package com.lannera.challenges.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.EditProfileActivity;
import com.lannera.challenges.stub.StubServer;
import com.lannera.challenges.sync.ConnectionClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The Profile section and EditProfileActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

	private static int accounts;
	private String email;
	private MainActivity main;
	/**
	 * The last intent main started for a result; each openEditor call overwrites it.
	 */
	private Intent editRequest;

	/** Logs in an account whose Core challenge (2) is achieved, then opens the Profile section. */
	@Before
	public void openProfile() throws Exception {
		StubServer.ensureRunning();
		email = "profile" + (++accounts) + "@example.com";
		StubServer.addUser(email, "secret1", "{\"progress\":{\"challenges\":[]},"
				+ "\"achievements\":{\"challenges\":[{\"id\":\"2\",\"achievement\":\"1\"}]}}");
		final Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(MainActivity.TUTORIAL_SHOWN, true).commit();
		// A one-element array lets the anonymous listener flip a flag that a local boolean could
		// not be reassigned from.
		final boolean[] restored = {false};
		ConnectionClient client = new ConnectionClient(app);
		client.setListener(new ConnectionClient.ConnectionClientListener() {
			public void onSuccess() {}
			// Only completion matters here, since the test waits for the restore to finish before
			// opening the UI.
			public void onComplete() { restored[0] = true; }
			public void errorMessageRecieved(String error) {}
			public void loggedIn() {}
		});
		client.login(email, "secret1");
		// The activity is built only after the login's restore has finished, so the Profile
		// section reads the restored data.
		await(new Callable<Boolean>() { public Boolean call() { return restored[0]; } });
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showProfile();
		idle();
	}

	@Test
	public void listsCompletedExercises() {
		ListView list = (ListView) main.findViewById(R.id.listViewCompleted);
		// Rows are built straight from the adapter, so a position past the screen, such as 12, can
		// be checked too.
		assertEquals(56, list.getAdapter().getCount());
		assertEquals("9 Crunches", text(list, 0));
		assertEquals("16 sec Plank", text(list, 1));
		assertEquals("Rest Day", text(list, 12));
	}

	@Test
	public void editedNamesAndBioAreSavedAndShown() throws Exception {
		// Opened from the edit menu item, so no avatar dialog appears.
		final EditProfileActivity edit = openEditor(false);
		assertEquals(email, ((TextView) edit.findViewById(R.id.profileEditEmail)).getText().toString());
		field(edit, R.id.profileEditFirstName).setText("Ada");
		field(edit, R.id.profileEditLastName).setText("Lovelace");
		shadowOf(edit).clickMenuItem(R.id.menu_accept);
		// Saving goes to the server first, and the editor finishes only when that is done.
		await(new Callable<Boolean>() { public Boolean call() { return edit.isFinishing(); } });

		assertEquals("Ada", StubServer.account(email).getAsJsonObject("user").get("firstname").getAsString());
		assertEquals("Lovelace", StubServer.account(email).getAsJsonObject("user").get("lastname").getAsString());
		// main and the editor are separate controllers, so the editor's result is handed to main
		// by hand. The profile then joins first and last name.
		shadowOf(main).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Ada Lovelace", ((TextView) main.findViewById(R.id.profileMainName)).getText().toString());

		// unchanged input closes without a call
		EditProfileActivity again = openEditor(false);
		assertEquals("Ada", field(again, R.id.profileEditFirstName).getText().toString());
		shadowOf(again).clickMenuItem(R.id.menu_accept);
		// With nothing changed, the editor finishes at once with RESULT_CANCELED, so no waiting is
		// needed.
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

		// a bio with a space and "&" is kept as typed
		final EditProfileActivity bio = openEditor(false);
		field(bio, R.id.profileEditBio).setText("Trail runner & climber");
		shadowOf(bio).clickMenuItem(R.id.menu_accept);
		await(new Callable<Boolean>() { public Boolean call() { return bio.isFinishing(); } });
		assertEquals("Trail runner & climber", StubServer.account(email).getAsJsonObject("user").get("bio").getAsString());
		shadowOf(main).receiveResult(editRequest, shadowOf(bio).getResultCode(), shadowOf(bio).getResultIntent());
		// Reopening the editor shows the bio as the server stored it.
		assertEquals("Trail runner & climber", field(openEditor(false), R.id.profileEditBio).getText().toString());
	}

	@Test
	public void differingPasswordsAreRefused() {
		EditProfileActivity edit = openEditor(false);
		field(edit, R.id.profileEditFirstName).setText("Ada");
		field(edit, R.id.profileEditLastName).setText("Lovelace");
		field(edit, R.id.profileEditPassword).setText("newpass1");
		field(edit, R.id.profileEditConfrimPassword).setText("newpass2");
		shadowOf(edit).clickMenuItem(R.id.menu_accept);
		// The mismatch error sits on the confirm field, and the editor stays open.
		assertEquals(edit.getString(R.string.passwords_not_match), field(edit, R.id.profileEditConfrimPassword).getError().toString());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndShown() throws Exception {
		// The bundled squats image is copied to a real file, so the picker can return a path that
		// exists.
		final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("images/squats.png");
		FileOutputStream out = new FileOutputStream(picture);
		// read() returns -1 at the end of the stream, which ends the copy; bytes are copied one at
		// a time.
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		out.close();
		// Set before the provider is created, since its query returns this static path.
		Gallery.path = picture.getPath();
		// Registers Gallery under the "media" authority, the one MediaStore URIs use, so the
		// picker's lookup reaches it.
		Robolectric.buildContentProvider(Gallery.class).create("media");

		EditProfileActivity edit = openEditor(true);
		// In this test's state, both social imports are hidden. The Twitter test below stores
		// Twitter credentials first and sees its button.
		assertEquals(View.GONE, dialogButton(edit, R.id.avatarDialogImportFromTwitter).getVisibility());
		assertEquals(View.GONE, dialogButton(edit, R.id.avatarDialogImportFromFacebook).getVisibility());
		dialogButton(edit, R.id.avatarDialogImport).performClick();
		idle();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Gallery ignores the URI it is queried with, so the row id in the returned URI only has
		// to form a valid images URI.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// The editor must hand back the picked file's own path.
		uploadedAndShown(edit, picture.getPath());
	}

	@Test
	public void avatarFromTwitterIsUploadedAndShown() throws Exception {
		// Storing a Twitter user id, token and secret makes the Twitter import button visible.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong("twitter_user_id", 4242).putString("twitter_token", "stub-token")
				.putString("twitter_token_secret", "stub-secret").commit();
		// The network is slower than a frame: the server stand-in is kept busy (a request whose body
		// is late) until the progress dialog shows
		URI server = URI.create(StubServer.ensureRunning());
		Socket busy = new Socket(server.getHost(), server.getPort());
		// The request declares a one-byte body but sends none, so the server stays busy with it.
		busy.getOutputStream().write("POST /stub/tweets HTTP/1.1\r\nHost: stub\r\nContent-Length: 1\r\n\r\n".getBytes());
		EditProfileActivity edit = openEditor(true);
		View twitter = dialogButton(edit, R.id.avatarDialogImportFromTwitter);
		assertEquals(View.VISIBLE, twitter.getVisibility());
		twitter.performClick();
		idle();
		// Sending the missing byte completes the request. Reading one response byte makes sure the
		// server has answered before the socket closes.
		busy.getOutputStream().write('x');
		busy.getInputStream().read();
		busy.close();
		// A Twitter avatar is expected under the editor's files directory, at "social".
		uploadedAndShown(edit, edit.getFilesDir().getPath() + "/social");
	}

	/** Opens the editor from the photo (with the avatar dialog) or from the edit menu item. */
	private EditProfileActivity openEditor(boolean fromPhoto) {
		// Tapping the photo opens the editor with the avatar dialog; the menu item opens it
		// without.
		if (fromPhoto)
			main.findViewById(R.id.profileMainCirclePhoto).performClick();
		else
			shadowOf(main).clickMenuItem(R.id.menu_edit);
		// Kept in editRequest so later results can be matched to this request.
		editRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		// Robolectric does not launch started activities, so the editor is built from the recorded
		// intent.
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, editRequest).setup().get();
		idle();
		return edit;
	}

	private static View dialogButton(EditProfileActivity edit, int id) {
		// The avatar dialog is looked up by the tag the editor adds it under; its content view
		// holds the import buttons.
		return edit.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(id);
	}

	/** The upload reaches the server, the editor returns the picture and the profile shows it. */
	private void uploadedAndShown(final EditProfileActivity edit, String path) throws Exception {
		// The upload finishes before the editor closes, so waiting for isFinishing also waits for
		// the server.
		await(new Callable<Boolean>() { public Boolean call() { return edit.isFinishing(); } });
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(path, shadowOf(edit).getResultIntent().getStringExtra(EditProfileActivity.AVATAR_PATH));
		// A non-empty image_url on the account shows the upload reached the server.
		assertTrue(StubServer.account(email).getAsJsonObject("user").get("image_url").getAsString().length() > 0);

		shadowOf(main).receiveResult(editRequest, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		final ImageView circle = (ImageView) main.findViewById(R.id.profileMainCirclePhoto);
		// The current drawable is kept so the wait below can tell when the loaded picture replaces
		// it. The check compares by object identity.
		final Object placeholder = circle.getDrawable();
		await(new Callable<Boolean>() { public Boolean call() { return circle.getDrawable() != placeholder; } });
		assertNotNull(circle.getDrawable());
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * A fresh row is built for the position, with no recycled view.
	 */
	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textViewCompletedContent))
				.getText().toString();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Waits at most 100 rounds, about 10 seconds of real sleep, and stops early once done. It
		// returns without failing after the limit, so the callers' assertions catch a condition
		// still false; the final idle() runs either way.
		for (int i = 0; i < 100 && !done.call(); i++) {
			idle();
			Thread.sleep(100);
		}
		idle();
	}

	private static void idle() {
		// a frame's time, so that shown dialogs are laid out and count as visible
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The device's media provider, as the gallery's pick answers it: one picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is created, and returned by every query.
		 */
		static String path;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection as its columns. The one-value row fits only
			// a one-column projection; MatrixCursor rejects a row whose length differs.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}
		/**
		 * Every URI reports the PNG type, whatever it names.
		 */
		public String getType(Uri uri) { return "image/png"; }
		/**
		 * Gallery serves reads only: insert returns no URI, and delete and update report zero
		 * rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
