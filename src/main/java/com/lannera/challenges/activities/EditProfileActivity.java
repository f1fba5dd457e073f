/*
 * Lets the user edit their name, bio and password, and replace their avatar. The avatar can come
 * from the camera, the gallery, Facebook or Twitter. Remote pictures are downloaded with Volley
 * and written to a private PNG by saveFile. Every avatar route ends in uploadPhoto, which on
 * success stores the new path in the local user record and returns it to the caller as the
 * activity result. Text edits are validated by checkFields and sent by updateUser only when
 * something changed. One ProgressFragment is shared by all these asynchronous flows, and the
 * hideProgressbar flag keeps a hide request that could not be carried out yet until onResume.
 */
package com.lannera.challenges.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.lannera.challenges.R;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.dialogs.AvatarDialogFragment;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.fragments.ProgressFragment;
import com.lannera.challenges.helperclasses.Utility;
import com.lannera.challenges.sync.ConnectionClient;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class EditProfileActivity extends FragmentActivity {

	/**
	 * Intent extra keys: SHOW_DIALOG opens the avatar dialog at start, USER carries the User being
	 * edited (onCreate reads its fields, so it must be present), and AVATAR_PATH names the
	 * uploaded file path in the returned result.
	 */
	public static final String SHOW_DIALOG = "showDialog";
	public static final String USER = "user";
	public static final String AVATAR_PATH = "avatarPath";

	/**
	 * Request codes for startActivityForResult; they only need to differ so onActivityResult can
	 * tell the camera and gallery results apart.
	 */
	private static final short TAKE_PICTURE = 4563;
	private static final short RESULT_GALLERY = 7653;

	/**
	 * Received through the intent; uploadPhoto changes its image URL after a successful upload.
	 */
	private User user;
	private EditText firstName, lastName, password, confirmPassword, bio;
	private ProgressFragment progressDialog;
	private RequestQueue queue;
	private DatabaseHelper dbHelper;
	private static final String TAG = EditProfileActivity.class.getName();
	/**
	 * Set when hideProgressBar is called while the dialog is not visible or is detached, so
	 * onResume can dismiss it later instead of leaving it on screen.
	 */
	private boolean hideProgressbar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit);
		setTitle(R.string.edit_profile);

		dbHelper = DatabaseHelper.getInstance(getApplicationContext());

		boolean showDialog = getIntent().getBooleanExtra(SHOW_DIALOG, false);
		user = (User) getIntent().getSerializableExtra(USER);
		// The dialog can be opened before the views below are looked up because its callbacks do
		// not use those fields.
		if (showDialog) {
			openDialog();
		}

		Button photo = (Button) findViewById(R.id.profileEditPhoto);
		TextView email = (TextView) findViewById(R.id.profileEditEmail);
		this.firstName = (EditText) findViewById(R.id.profileEditFirstName);
		this.lastName = (EditText) findViewById(R.id.profileEditLastName);
		this.password = (EditText) findViewById(R.id.profileEditPassword);
		this.confirmPassword = (EditText) findViewById(R.id.profileEditConfrimPassword);
		this.bio = (EditText) findViewById(R.id.profileEditBio);

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDialog();
			}
		});

		// These lines read the user without a null check, so callers must always pass the USER
		// extra.
		email.setText(user.getEmail());
		firstName.setText(user.getFirstname());
		lastName.setText(user.getLastname());
		bio.setText(user.getBio());

		// Only tablets wire the Done view; other devices save through the accept menu item handled
		// in onOptionsItemSelected.
		if (Utility.isTablet(getApplicationContext())) {
			TextView done = (TextView) findViewById(R.id.profileEditDone);
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateUser();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.accept, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_accept) {
			updateUser();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Open avatar source dialog
	 */
	private void openDialog() {
		// Each callback picks a source: the camera and gallery continue in onActivityResult, while
		// Facebook and Twitter look up a picture URL and hand it to getSocialImage.
		AvatarDialogFragment dialogFragment = AvatarDialogFragment.newInstance(new AvatarDialogFragment.AvatarDialogListener() {
			@Override
			public void onTakePhotoButtonClicked() {
				takePhoto();
			}

			@Override
			public void onImportButtonClicked() {
				getPictureFromGallery();
			}

			@Override
			public void onImportFromFacebookButtonClicked() {
				showProgressBar();
				// Asks Facebook for only the picture field, at NORMAL size.
				PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
				pictureAttributes.setType(PictureAttributes.PictureType.NORMAL);
				Profile.Properties properties = new Profile.Properties.Builder().add("picture", pictureAttributes).build();

				SimpleFacebook.getInstance(EditProfileActivity.this).getProfile(properties, new OnProfileListener() {
					@Override
					public void onComplete(Profile profile) {
						getSocialImage(profile.getPicture());
					}

					@Override
					public void onFail(String reason) {
						Log.e("Fail", reason);
						hideProgressBar();
						Toast.makeText(EditProfileActivity.this, R.string.was_problem_with_connection_try_again_later,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onException(Throwable throwable) {
						Log.e("Exception", throwable.toString());
						hideProgressBar();
						Toast.makeText(EditProfileActivity.this, R.string.was_problem_with_connection_try_again_later,
								Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onImportFromTwitterButtonClicked() {
				showProgressBar();
				// Twitter credentials saved elsewhere in this preferences file; missing keys fall
				// back to the defaults given here.
				SharedPreferences sharedPreferences = EditProfileActivity.this.getSharedPreferences("Thirty_Day_Fitness_Prefs",
						MODE_PRIVATE);
				long userId = sharedPreferences.getLong("twitter_user_id", 0);
				String token = sharedPreferences.getString("twitter_token", "");
				String tokenSecret = sharedPreferences.getString("twitter_token_secret", "");

				final Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

				AccessToken accessToken = new AccessToken(token, tokenSecret, userId);
				twitter.setOAuthAccessToken(accessToken);

				// The twitter4j calls run on a separate thread, not on the UI thread; failures go
				// through showError, which moves the UI work back to the main thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							twitter4j.User twitterUser = twitter.showUser(twitter.getId());
							Log.e("Twitter", twitterUser.getProfileImageURL());
							getSocialImage(twitterUser.getProfileImageURL());
						} catch (IllegalStateException e) {
							Log.e("Twitter", e.toString());
							showError();
						} catch (TwitterException e) {
							Log.e("Twitter", e.toString());
							showError();
						}
					}
				});
				t.start();
			}
		});
		dialogFragment.show(getSupportFragmentManager(), "");
	}

	/**
	 * Show progress bar dialog
	 */
	private void showProgressBar() {
		// One dialog is created lazily and reused; it cannot be cancelled, so the user cannot
		// dismiss it while an upload is running.
		if (progressDialog == null) {
			progressDialog = new ProgressFragment();
			progressDialog.setCancelable(false);
		}

		// Showing is skipped when the dialog is already visible, so the nested calls from
		// getSocialImage, saveFile and uploadPhoto show it only once; a new show also clears any
		// pending hide.
		if (!progressDialog.isVisible()) {
			hideProgressbar = false;
			progressDialog.show(getSupportFragmentManager(), "");
		}
	}

	/**
	 * Hide progress bar dialog
	 */
	private void hideProgressBar() {
		// Dismisses only a visible, attached dialog; otherwise the request is recorded for
		// onResume.
		if (progressDialog != null && progressDialog.isVisible() && !progressDialog.isDetached()) {
			progressDialog.dismiss();
			hideProgressbar = false;
		} else {
			hideProgressbar = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (hideProgressbar) {
			hideProgressBar();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue so no response is delivered after the activity is gone.
		if (queue != null)
			queue.stop();
	}

	/**
	 * Get social image from social api by the url
	 */
	public void getSocialImage(String url) {
		showProgressBar();

		// The request queue is created on the first call, kept in the queue field and stopped in
		// onDestroy.
		if (queue == null)
			queue = Volley.newRequestQueue(this);
		// Width and height of 0 tell Volley to decode the image at full size without scaling.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// saveFile writes the bitmap to the private file "social" and then starts the
				// upload.
				saveFile(bitmap, "social");
			}
		}, 0, 0, null, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressBar();
				Toast.makeText(EditProfileActivity.this, R.string.was_problem_with_connection_try_again_later,
						Toast.LENGTH_LONG).show();
			}
		});
		queue.add(request);
		// The request is added before start so it is dispatched as soon as the queue's threads
		// run.
		queue.start();
	}

	/**
	 * Fire intent to take photo
	 */
	public void takePhoto() {
		Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the photo straight to the file from getFileUri; onActivityResult
		// reads the same path back.
		photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
		startActivityForResult(photoCaptureIntent, TAKE_PICTURE);
	}

	/**
	 * Get file uri of cached photo jpg
	 */
	private Uri getFileUri() {
		// A fixed name on external storage, so each capture overwrites the last one.
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		return Uri.fromFile(photo);
	}

	/**
	 * Fire intent to get picture from gallery
	 */
	public void getPictureFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, RESULT_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_GALLERY:
			if (data != null) {
				Uri selectedImage = data.getData();
				// Only URIs whose string has no "http" are resolved to a file path; for any other
				// URI nothing is uploaded.
				if (!data.getDataString().contains("http")) {
					// Only the DATA column is requested, so column index 0 is that file path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = 0;
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					uploadPhoto(picturePath);
				}
			}
			break;

		case TAKE_PICTURE:
			// A cancelled capture returns something other than RESULT_OK and triggers no upload.
			if (resultCode == RESULT_OK) {
				if (!TextUtils.isEmpty("" + getFileUri())) {
					uploadPhoto(getFileUri().getPath());
				}
			}
			break;
		}
	}

	/**
	 * Save bitmap as file
	 * 
	 * @param bitmap
	 * @param picName
	 *            name of file
	 */
	public void saveFile(Bitmap bitmap, String picName) {

		FileOutputStream fos;
		try {
			// PNG is lossless, so the quality value 100 does not change the output; the file lives
			// in app-private storage and each call with the same picName overwrites it.
			fos = openFileOutput(picName, MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

			// Builds the absolute path of the file openFileOutput just wrote, because the upload
			// needs a file path.
			String photoPath = getFilesDir().getPath() + "/" + picName;
			uploadPhoto(photoPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hideProgressBar();
			Toast.makeText(this, R.string.profile_photo_not_saved, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			hideProgressBar();
			Toast.makeText(this, R.string.profile_photo_not_saved, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uploads photo via connection client
	 */
	private void uploadPhoto(final String picture) {
		// Usually the dialog is already up from getSocialImage; showProgressBar then does nothing.
		showProgressBar();

		ConnectionClient connectionClient = new ConnectionClient(EditProfileActivity.this);
		connectionClient.setListener(new ConnectionClient.ConnectionClientListener() {
			@Override
			public void onComplete() {
			}

			@Override
			public void loggedIn() {
			}

			@Override
			public void errorMessageRecieved(String error) {
				hideProgressBar();
				Log.e(TAG, error);
				Toast.makeText(EditProfileActivity.this, R.string.was_problem_with_connection_try_again_later,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess() {
				hideProgressBar();
				AQuery aq = new AQuery(EditProfileActivity.this);
				// The old image URL goes to AQuery's cache call before it is replaced below.
				aq.cache(user.getImage_url(), 1);

				// The local file path becomes the user's image URL and is saved to the database,
				// so other screens show the new avatar.
				user.setImage_url(picture);
				dbHelper.updateUser(user);

				// The caller gets RESULT_OK with the uploaded path under AVATAR_PATH.
				Intent intent = new Intent();
				intent.putExtra(AVATAR_PATH, picture);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}
		});
		connectionClient.uploadPhoto(picture);
	}

	private void updateUser() {
		if (checkFields()) {
			String firstname = "" + firstName.getText().toString().trim();
			String lastname = "" + lastName.getText().toString().trim();
			String userBio = "" + bio.getText().toString().trim();
			try {
				// The bio is URL-encoded before both the comparison and the upload; for example
				// "Hi there" becomes "Hi+there", and that encoded text is compared with
				// user.getBio().
				userBio = URLEncoder.encode(userBio, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String newPassword = password.getText().toString().trim();

			// When nothing changed and no new password was typed, the screen just closes without a
			// network call.
			if (user.getFirstname().equals(firstname) && user.getLastname().equals(lastname)
					&& user.getBio().equals(userBio) && TextUtils.isEmpty(newPassword)) {
				onBackPressed();
			} else {
				showProgressBar();
				ConnectionClient connectionClient = new ConnectionClient(EditProfileActivity.this);
				connectionClient.setListener(new ConnectionClient.ConnectionClientListener() {
					@Override
					public void onComplete() {
					}

					@Override
					public void loggedIn() {
					}

					@Override
					public void errorMessageRecieved(String error) {
						hideProgressBar();
						Log.e(TAG, error);
						Toast.makeText(EditProfileActivity.this, R.string.was_problem_with_connection_try_again_later,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess() {
						hideProgressBar();
						setResult(RESULT_OK);
						onBackPressed();
					}
				});
				// An empty newPassword is sent when the user left the password field blank.
				connectionClient.updateUser(firstname, lastname, userBio, newPassword);
			}
		}
	}

	/**
	 * Called from the Twitter worker thread, so the dialog and toast are run on the UI thread.
	 */
	private void showError() {
		runOnUiThread(new Runnable() {
			public void run() {
				hideProgressBar();
				Toast.makeText(EditProfileActivity.this, R.string.was_problem_with_connection_try_again_later,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Check fields: firstname, lastname, password confirmation
	 */
	public boolean checkFields() {
		// Fields are checked in order (first name, last name, passwords); the first failure marks
		// that field with an error and stops.
		if (TextUtils.isEmpty(firstName.getText())) {
			firstName.setError(getString(R.string.edit_text_empty_message));
			return false;
		}

		if (TextUtils.isEmpty(lastName.getText())) {
			lastName.setError(getString(R.string.edit_text_empty_message));
			return false;
		}

		String pass = password.getText().toString();
		String passConfirm = confirmPassword.getText().toString();
		// The confirmation is checked only when a password was typed: a blank password with
		// confirmation "abc" passes, while "abc" with "abd" fails.
		if (!TextUtils.isEmpty(pass) && !pass.equals(passConfirm)) {
			confirmPassword.setError(getString(R.string.passwords_not_match));
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Finishes with a slide-out animation; every success path and the no-change path leave
		// through here.
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_out_to_right);
	}
}
