package com.lannera.challenges.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state, and whether the offline notice has been shown since the connection was last
 * seen.
 */
public class NetworkUtils {

	public static boolean notificationShown = false;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void setNotificationShown() {
		notificationShown = true;
	}

	public static void resetNotificationStatus() {
		notificationShown = false;
	}
}
