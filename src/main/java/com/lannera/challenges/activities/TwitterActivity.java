/*
 * Runs the Twitter OAuth sign-in in two stages on background threads. A thread started in onCreate
 * gets a request token and opens the authentication URL in a browser. When the browser redirects
 * to CALLBACK_URL, onNewIntent exchanges the verifier for an access token and saves it in shared
 * preferences. It then starts Login or Register with the token, depending on the extra flag this
 * activity was opened with. Failures go through onError, which shows a toast and finishes on the
 * UI thread.
 */
package com.lannera.challenges.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.lannera.challenges.R;
import com.lannera.challenges.fragments.ProgressFragment;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import twitter4j.JSONException;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterActivity extends FragmentActivity {
	public static final String TAG = "TwitterActivity ";

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * onNewIntent handles only URIs that start with this value, so it must match the redirect the
	 * browser sends back.
	 */
	public static final String CALLBACK_URL = "oauth://twitter";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_FROM_LOGIN = "from_login";
	public static final String EXTRA_FROM_REGISTER = "from_register";

	/**
	 * Written on the worker thread in onNewIntent and passed on as a serializable extra.
	 */
	AccessToken accessToken = null;

	public Twitter twitter;
	private RequestToken requestToken;
	private ProgressFragment progress;
	private boolean isFromLogin = false;
	private boolean isFromRegister = false;
	/**
	 * Set once the browser has been launched; the next onResume then finishes this activity, after
	 * onNewIntent, which the system delivers before onResume, has started the token exchange.
	 */
	private boolean isWebOpen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFromLogin = extras.getBoolean(EXTRA_FROM_LOGIN);
			isFromRegister = extras.getBoolean(EXTRA_FROM_REGISTER);			
		}
		progress = new ProgressFragment();
		progress.show(getSupportFragmentManager(), null);
		// The network calls run off the UI thread; onError switches back to the UI thread before
		// touching the screen.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					login();
				} catch (ClientProtocolException e) {
					onError();
					Log.e(TAG, e.toString());
				} catch (IOException e) {
					onError();
					Log.e(TAG, e.toString());
				} catch (JSONException e) {
					onError();
					Log.e(TAG, e.toString());
				}

			}
		});
		thread.start();
	}

	private void login() throws ClientProtocolException, IOException,
			JSONException {
		
		// Each login creates a new Twitter instance, so the consumer key and secret are set on it
		// before the request token is fetched.
		twitter = new TwitterFactory().getInstance();
		try {
			twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(requestToken.getAuthenticationURL())));
			isWebOpen = true;
		} catch (IllegalStateException ie) {
			// Checks whether authorization is enabled so the log names a clearer cause for the
			// IllegalStateException.
			if (!twitter.getAuthorization().isEnabled()) {
				Log.e(TAG, "OAuth consumer key/secret is not set.");
			}
			Log.e(TAG, ie.toString());
			onError();
		}
		catch (Exception e) {
			onError();
			Log.e(TAG, e.toString());
		}
	}

	private void onError() {
		// onError is called from worker threads, so the toast and finish are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Network Host not responding", Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri uri = intent.getData();
		// Intents without data or with another URI are ignored, and a callback with no
		// oauth_verifier is treated as an error.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			final String oauthVerifier = uri
					.getQueryParameter("oauth_verifier");
			if (oauthVerifier == null) {
				onError();
				return;
			}
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Uses the requestToken obtained in login() together with the same twitter
						// instance that issued it.
						accessToken = twitter.getOAuthAccessToken(requestToken,
								oauthVerifier);
						twitter.setOAuthAccessToken(accessToken);

						// Stores the user id, token and token secret in Thirty_Day_Fitness_Prefs;
						// commit writes them synchronously on this worker thread.
						SharedPreferences settings = getSharedPreferences(
								"Thirty_Day_Fitness_Prefs", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putLong("twitter_user_id",
								accessToken.getUserId());
						editor.putString("twitter_token",
								accessToken.getToken());
						editor.putString(
								"twitter_token_secret",
								accessToken.getTokenSecret());
						editor.commit();

						Intent intent = new Intent();
						Log.e(TAG, String.valueOf(isFromLogin));
						if (isFromLogin){
							intent = new Intent(TwitterActivity.this,
									Login.class);
							
						} else if (isFromRegister){
							intent = new Intent(TwitterActivity.this,
									Register.class);							
						}

						// CLEAR_TOP removes any activities above an existing Login or Register,
						// and Register reads the token from its extras in onCreate. When neither
						// flag is set, no activity is started and this one just finishes.
						if (isFromLogin || isFromRegister) {

							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
							startActivity(intent);
						}
						finish();
					} catch (TwitterException e) {
						onError();
						Log.e(TAG, e.toString());
					}
				}
			});
			thread.start();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isWebOpen){
			finish();
		}
	}
}
