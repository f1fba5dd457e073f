// Stand-in for SimpleFacebook (Facebook sign-in, not rebuilt): login always succeeds; the profile picture is the
// system property facebook.picture.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

	private static SimpleFacebook instance = new SimpleFacebook();
	private Session session;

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

	public void getProfile(Profile.Properties properties, OnProfileListener listener) {
		listener.onComplete(new Profile(System.getProperty("facebook.picture")));
	}
}
