/*
 * Every login path ends in a ConnectionClient made by connect(), which shows a progress dialog the
 * user can't cancel and routes the client's replies to connectionListener. onComplete closes the
 * dialog and opens MainActivity as a fresh task, while errorMessageRecieved closes it and shows
 * the error. Facebook login first goes through SimpleFacebook and a Graph request. A start of this
 * screen that carries a Twitter access token connects at once in onCreate.
 */
package com.lannera.challenges.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.fragments.ProgressFragment;
import com.lannera.challenges.sync.ConnectionClient;
import com.lannera.challenges.util.NetworkUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import twitter4j.auth.AccessToken;

/**
 * Log in with e-mail and password, Facebook or Twitter. The progress kept on the server is
 * restored before MainActivity opens.
 */
public class Login extends FragmentActivity {

	private EditText email;
	private EditText password;
	/**
	 * Replaced on each connect() call; the listener dismisses whichever dialog was shown last.
	 */
	private ProgressFragment progress;
	/**
	 * Set in onResume, so the Facebook button and onActivityResult use the instance obtained for
	 * this screen.
	 */
	private SimpleFacebook mSimpleFacebook;

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The connection check comes first, so no login path starts offline.
			if (!NetworkUtils.isOnline(Login.this)) {
				Toast.makeText(Login.this, "No internet connection. Please connect and try again",
						Toast.LENGTH_LONG).show();
			} else if (v.getId() == R.id.loginFBButton) {
				mSimpleFacebook.login(onLoginListener);
			} else if (v.getId() == R.id.loginTwitterButton) {
				Intent twitterIntent = new Intent(Login.this, TwitterActivity.class);
				twitterIntent.putExtra(TwitterActivity.EXTRA_FROM_LOGIN, true);
				startActivity(twitterIntent);
			} else if (checkFields()) {
				connect().login(email.getText().toString(), password.getText().toString());
			}
		}
	};

	ConnectionClient.ConnectionClientListener connectionListener = new ConnectionClient.ConnectionClientListener() {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onComplete() {
			progress.dismiss();

			Intent i = new Intent(Login.this, MainActivity.class);
			// Clearing the task means back from MainActivity does not return to this screen or any
			// earlier one in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);

			finish();
		}

		@Override
		public void errorMessageRecieved(String error) {
			progress.dismiss();
			Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

		@Override
		public void loggedIn() {
		}
	};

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

		@Override
		public void onLogin() {
			// The dialog is not shown until the Graph reply arrives, so a failed or cancelled
			// Facebook login, whose callbacks do nothing, leaves no dialog open.
			Request.newMeRequest(mSimpleFacebook.getSession(), new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					connect().connectByFacebook(user.getId(), user.getFirstName(), user.getLastName());
				}
			}).executeAsync();
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.login);
		email = (EditText) findViewById(R.id.editTextEmail);
		password = (EditText) findViewById(R.id.editTextPassword);
		findViewById(R.id.buttonLogin).setOnClickListener(clickListener);
		findViewById(R.id.loginFBButton).setOnClickListener(clickListener);
		findViewById(R.id.loginTwitterButton).setOnClickListener(clickListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			AccessToken accessToken = (AccessToken) extras.getSerializable(TwitterActivity.EXTRA_ACCESS_TOKEN);
			if (accessToken != null) {
				String screenName = accessToken.getScreenName();
				connect().connectByTwitter(screenName, screenName, "");
			}
		}
	}

	/**
	 * Shows the progress dialog and gives a client that reports to this screen.
	 */
	private ConnectionClient connect() {
		progress = new ProgressFragment();
		progress.show(getSupportFragmentManager(), null);
		// Not cancelable, so only the listener's onComplete or errorMessageRecieved can close it;
		// onSuccess and loggedIn leave it open.
		progress.setCancelable(false);
		ConnectionClient client = new ConnectionClient(this);
		client.setListener(connectionListener);
		return client;
	}

	public boolean checkFields() {
		boolean res = true;
		// Both fields are checked before returning, so when both are empty each gets an error at
		// once.
		for (EditText iter : new EditText[] { email, password }) {
			if (iter.getText().toString().length() < 1) {
				res = false;
				iter.setError(getString(R.string.edit_text_empty_message));
			}
		}
		if (res && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
			res = false;
			email.setError(getString(R.string.non_valid_email));
		}
		return res;
	}

	@Override
	public void onResume() {
		super.onResume();
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Hands the result on to SimpleFacebook so that a login started by the Facebook button can
		// complete.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_out_to_right);
	}
}
