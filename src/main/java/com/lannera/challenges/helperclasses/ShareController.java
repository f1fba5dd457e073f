/*
 * Reports whether Facebook and Twitter are logged in, opens the Twitter login screen or share
 * dialog, and posts a tweet. Twitter counts as logged in when its stored token is not empty.
 * shareByTwitter builds a client from the stored token, secret and user id, then sends in the
 * background.
 */
package com.lannera.challenges.helperclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.TwitterActivity;
import com.lannera.challenges.dialogs.TwitterDialogFragment;
import com.sromku.simple.fb.SimpleFacebook;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Facebook and Twitter state and Twitter sharing. The Twitter login is the one TwitterActivity
 * keeps in the app's preferences.
 */
public class ShareController {

	public static boolean isFacebookLogged(Activity activity) {
		return SimpleFacebook.getInstance(activity).isLogin();
	}

	public static boolean isTwitterLogged(Context context) {
		return getPrefs(context).getString("twitter_token", "").length() > 0;
	}

	/**
	 * Without extras TwitterActivity only keeps the login.
	 */
	public static void twitterLogin(Activity activity) {
		activity.startActivity(new Intent(activity, TwitterActivity.class));
	}

	public static void showTwitterDialog(FragmentActivity activity, String text) {
		TwitterDialogFragment.newInstance(text).show(activity.getSupportFragmentManager(), "twitter");
	}

	/**
	 * The preferences are read here on the caller's thread. Only the network call runs on the new
	 * thread, because Android rejects network access on the main thread.
	 */
	public static void shareByTwitter(final Context context, final String text) {
		SharedPreferences prefs = getPrefs(context);
		final Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterActivity.CONSUMER_KEY, TwitterActivity.CONSUMER_SECRET);
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString("twitter_token", ""),
				prefs.getString("twitter_token_secret", ""), prefs.getLong("twitter_user_id", 0)));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as the success message and is replaced by the connection error only when
				// updateStatus throws.
				int message = R.string.tweet_sent;
				try {
					twitter.updateStatus(text);
				} catch (TwitterException e) {
					message = R.string.was_problem_with_connection_try_again_later;
				}
				// The inner Runnable can only capture a final copy. The toast is posted to the
				// main looper because a toast must be shown from a thread that has a looper.
				final int shown = message;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, shown, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}
}
