package com.lannera.challenges.helperclasses;

import android.content.Context;

import com.lannera.challenges.R;

/**
 * Small helpers shared by the screens.
 */
public class Utility {

	/**
	 * True on a tablet: the bool is_tablet is true in values-sw600dp, the same qualifier as the
	 * tablet layouts.
	 */
	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.is_tablet);
	}

	/**
	 * The public key of the in-app billing service. No real key is built: set it before release.
	 */
	public static String keyBuilder() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	/**
	 * The part of an image URL that is not needed to load the image: its query ("?..."), or "" when
	 * it has none.
	 */
	public static String getUrl(String url) {
		int query = url.indexOf('?');
		return query < 0 ? "" : url.substring(query);
	}
}
