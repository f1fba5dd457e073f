package com.lannera.challenges.helperclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Version and sync-date values kept in the app's preferences file.
 */
public class SharedPreferencesHelper {

	/****** Member variables ******/
	private static final String PREFS_NAME = "Thirty_Day_Fitness_Prefs";
	private static final String CURRENT_VERSION_NUMBER = "current_version_number";
	private static final String LAST_UPDATE_CHECKED = "last_update_checked";
	private static final String LAST_CHALLENGE_UPDATE_DATE = "last_challenge_update_date";
	private static final String LAST_EXERCISE_UPDATE_DATE = "last_exercise_update_date";
	/** Sync dates go into a URL query, so the format holds no spaces: UTC, e.g. 2015-06-01T12:00:00. */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * Stores the installed version code (0 when the package cannot be read).
	 */
	public static void setCurrentVersionNumber(Context context) {
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		getPrefs(context).edit().putInt(CURRENT_VERSION_NUMBER, version).apply();
	}

	public static void setLastUpdateChecked(Context context) {
		getPrefs(context).edit().putString(LAST_UPDATE_CHECKED, now()).apply();
	}

	/**
	 * The date of the last challenge sync that brought changes; "" before the first one, so the
	 * server sends everything.
	 */
	public static String getLastChallengeUpdateDate(Context context) {
		return getPrefs(context).getString(LAST_CHALLENGE_UPDATE_DATE, "");
	}

	public static void updateLastChallengeUpdateDate(Context context) {
		getPrefs(context).edit().putString(LAST_CHALLENGE_UPDATE_DATE, now()).apply();
	}

	/**
	 * The date of the last exercise sync that brought changes; "" before the first one.
	 */
	public static String getLastExerciseUpdateDate(Context context) {
		return getPrefs(context).getString(LAST_EXERCISE_UPDATE_DATE, "");
	}

	public static void updateLastExerciseUpdateDate(Context context) {
		getPrefs(context).edit().putString(LAST_EXERCISE_UPDATE_DATE, now()).apply();
	}
}
