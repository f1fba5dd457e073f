/*
 * Signs up a new account from the typed form, through Facebook or through Twitter, and each path
 * ends in a ConnectionClient call whose outcome connectionListener handles. The form path runs
 * checkFields before doRegister builds the request. The Facebook path logs in through
 * SimpleFacebook and then fetches the user profile. The Twitter path starts TwitterActivity, which
 * later starts this activity again with an access token extra that onCreate reads. Every path
 * first shows a non-cancelable ProgressFragment in the shared progress field; connectionListener
 * dismisses it, then either opens MainActivity in a fresh task or shows the server error.
 */
package com.lannera.challenges.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.fragments.ProgressFragment;
import com.lannera.challenges.helperclasses.CustomTextWatcher;
import com.lannera.challenges.sync.ConnectionClient;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class Register extends FragmentActivity {
	/**
	 * Set to this activity in onCreate so the anonymous listeners can build toasts and create the
	 * client.
	 */
	Context context;

	private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText password;
	private EditText passwordConfirm;

	private Button registerFacebookButton;
	private Button registerTwitterButton;
	private Button submit;
	private ProgressFragment progress;

	private SimpleFacebook mSimpleFacebook;
	public Twitter twitter;

	/**
	 * Submits the form when Enter is pressed in either password field. It returns true only for
	 * the Enter key-down, so every other key and action still reaches the EditText normally.
	 */
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = true;

			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {

				// The network is checked before any request, so an offline press shows a toast
				// instead of starting a call.
				if (isOnline()) {
					doRegister();
				} else
					Toast.makeText(context,
							"No internet connection. Please connect and try again",
							Toast.LENGTH_LONG).show();

			} else {
				result = false;
			}
			return result;
		}
	};

	/**
	 * Shared by the submit, Facebook and Twitter buttons, and dispatches on the clicked view's id.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registerFBButton:
				if (isOnline()) {
					mSimpleFacebook.login(onLoginListener);
				} else
					Toast.makeText(context,
							"No internet connection. Please connect and try again",
							Toast.LENGTH_LONG).show();
				break;
			case R.id.registerTwitterButton:
				if (isOnline()) {
					Intent twitterIntent = new Intent(Register.this,
							TwitterActivity.class);
					// This flag makes TwitterActivity start Register, not Login, once it holds the
					// access token.
					twitterIntent.putExtra(TwitterActivity.EXTRA_FROM_REGISTER,
							true);
					startActivity(twitterIntent);
				} else
					Toast.makeText(context,
							"No internet connection. Please connect and try again",
							Toast.LENGTH_LONG).show();
				break;
			case R.id.buttonSubmit:
				if (isOnline()) {
					doRegister();
				} else
					Toast.makeText(context,
							"No internet connection. Please connect and try again",
							Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Both onComplete and errorMessageRecieved dismiss progress, so doRegister, registerByFacebook
	 * or registerByTwitter must have shown a ProgressFragment before the client reports back.
	 */
	ConnectionClient.ConnectionClientListener connectionListener = new ConnectionClient.ConnectionClientListener() {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onComplete() {
			progress.dismiss();

			// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from MainActivity
			// cannot return to this form.
			Intent i = new Intent(Register.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);

			finish();
		}

		@Override
		public void errorMessageRecieved(String error) {
			progress.dismiss();
			Toast toast = Toast.makeText(getApplicationContext(), error,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

		@Override
		public void loggedIn() {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.register);
		firstName = (EditText) findViewById(R.id.editTextFirstName);
		lastName = (EditText) findViewById(R.id.editTextLastName);
		email = (EditText) findViewById(R.id.editTextEmail);
		password = (EditText) findViewById(R.id.editTextPassword);
		passwordConfirm = (EditText) findViewById(R.id.editTextConfirmPassword);
		submit = (Button) findViewById(R.id.buttonSubmit);
		submit.setOnClickListener(clickListener);
		firstName.addTextChangedListener(new CustomTextWatcher(firstName));
		lastName.addTextChangedListener(new CustomTextWatcher(lastName));
		registerFacebookButton = (Button) findViewById(R.id.registerFBButton);
		registerFacebookButton.setOnClickListener(clickListener);
		registerTwitterButton = (Button) findViewById(R.id.registerTwitterButton);
		registerTwitterButton.setOnClickListener(clickListener);
		password.setOnKeyListener(keyListener);
		passwordConfirm.setOnKeyListener(keyListener);

		// TwitterActivity starts this activity with the token after its OAuth flow. The screen
		// name then serves as both the id and the first name, and the last name is empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			AccessToken accessToken = (AccessToken) extras.getSerializable(
					TwitterActivity.EXTRA_ACCESS_TOKEN);
			if (accessToken != null) {
				String screenName = accessToken.getScreenName();
				registerByTwitter(screenName, screenName, "");
			}
		}
	}

	public void doRegister() {
		if (checkFields()) {
			progress = new ProgressFragment();
			progress.show(getSupportFragmentManager(), null);
			progress.setCancelable(false);
			ConnectionClient client = new ConnectionClient(context);
			client.setListener(connectionListener);
			// Only indexes 0 to 4 are filled, holding email, password, the fixed value "male",
			// first name and last name in that order.
			String[] params = new String[7];
			params[0] = email.getText().toString();
			params[1] = password.getText().toString();
			params[2] = "male";
			params[3] = firstName.getText().toString();
			params[4] = lastName.getText().toString();
			client.register(params);
		}

	}

	/**
	 * Returns false when any field is empty, the email fails Patterns.EMAIL_ADDRESS, or the two
	 * passwords differ, and sets an error on each offending field. The email and password checks
	 * rerun for every non-empty field. For example, if all five fields are filled and the confirm
	 * password differs, the mismatch is flagged on each iteration. If all five fields are empty,
	 * neither check runs and only the empty-field errors appear.
	 */
	public Boolean checkFields() {
		Boolean res = true;
		EditText[] editTexts = { firstName, lastName, email, password,
				passwordConfirm };
		String edit_text_empty_message = getResources().getString(
				R.string.edit_text_empty_message);
		String non_valid_email = getResources().getString(
				R.string.non_valid_email);
		String passwords_not_match = getResources().getString(
				R.string.passwords_not_match);
		for (EditText iter : editTexts) {
			if (iter.getText().toString().length() < 1) {
				res = false;
				iter.setError(edit_text_empty_message);
			} else {
				if (!isEmailValid(email.getText().toString())) {
					res = false;
					email.setError(non_valid_email);
				} else {
					// Clears the error only on the field being visited, and only while the email
					// is valid.
					iter.setError(null);
				}

				// Indexes 3 and 4 of editTexts are password and passwordConfirm.
				String pass = editTexts[3].getText().toString();
				String passConfirm = editTexts[4].getText().toString();
				if (!pass.equals(passConfirm)) {
					res = false;
					passwordConfirm.setError(passwords_not_match);
				}

			}
		}
		return res;
	}

	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume, so the field is in place before a button click or a returning login
		// result uses it.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Passes the result on so SimpleFacebook can complete the login and call onLoginListener.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}

		@Override
		public void onThinking() {
		}

		// After login, an asynchronous Graph "me" request runs, and its callback hands the user's
		// id and names to registerByFacebook.
		@Override
		public void onLogin() {
			Request
					.newMeRequest(mSimpleFacebook.getSession(),
							new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									String userID = user.getId();
									String firstName = user.getFirstName();
									String lastName = user.getLastName();

									registerByFacebook(userID, firstName, lastName);
								}
							}).executeAsync();
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		}
	};

	/**
	 * Replaces progress with a new dialog that connectionListener later dismisses;
	 * registerByTwitter below follows the same steps.
	 */
	private void registerByFacebook(String id, String firstName,
			String lastName) {
		progress = new ProgressFragment();
		progress.show(getSupportFragmentManager(), null);
		progress.setCancelable(false);
		ConnectionClient client = new ConnectionClient(this);
		client.setListener(connectionListener);
		client.connectByFacebook(id, firstName, lastName);
	}

	private void registerByTwitter(String id, String firstName, String lastName) {
		progress = new ProgressFragment();
		progress.show(getSupportFragmentManager(), null);
		progress.setCancelable(false);
		ConnectionClient client = new ConnectionClient(this);
		client.setListener(connectionListener);
		client.connectByTwitter(id, firstName, lastName);
	}

	/**
	 * True when an active network exists and is connected or connecting; a null NetworkInfo means
	 * there is no network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	@Override
	public void onBackPressed() {
		// Finishes explicitly so the custom slide-out animation replaces the default transition.
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_out_to_right);
	}

}
