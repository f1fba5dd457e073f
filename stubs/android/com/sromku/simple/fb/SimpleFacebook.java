// Stand-in for SimpleFacebook (Facebook sign-in, not rebuilt): login always succeeds; the profile picture is the
// system property facebook.picture; a published feed is only kept as the last post.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

	private static SimpleFacebook instance = new SimpleFacebook();
	private Session session;
	private Feed lastPost;

	public static SimpleFacebook getInstance(Activity activity) {
		return instance;
	}

	public void login(OnLoginListener listener) {
		session = new Session(true);
		listener.onLogin();
	}

	public boolean isLogin() {
		return session != null && session.isOpened();
	}

	public Session getSession() {
		return session;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Answers a moment later on the main thread, as the real request does after its round trip. */
	public void getProfile(Profile.Properties properties, final OnProfileListener listener) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new Profile(System.getProperty("facebook.picture")));
			}
		}, 300);
	}

	public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
		lastPost = feed;
		if (listener != null)
			listener.onComplete(String.valueOf(feed.hashCode()));
	}

	public Feed getLastPost() {
		return lastPost;
	}
}
