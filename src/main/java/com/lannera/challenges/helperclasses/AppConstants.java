package com.lannera.challenges.helperclasses;

/**
 * Class to hold all constants in the app.
 */
public class AppConstants {

	public static final String SUBSCRIBE_PUSH = "subscribe_push";
	public static final String CHALLENGE_MENU = "challenge_menu";

	/** The app's server; runs and tests point it at the server stand-in with -Dapi.url. */
	public static final String API_URL = System.getProperty("api.url", "https://api.example");

	public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.lannera.challenges";

	/** IN APP PURCHASES **/
	public static final int BUY_EXTRAS = 10001;
	public static final String EXTRAS_BOUGHT = "extras_bought";
	public static final String EXTRA_PRICE = "extra_price";


	/**
	 * Flags are the strings "1" and "0", so compare them with equals rather than ==.
	 */
	public static final String ACTIVE = "1";
	public static final String INACTIVE = "0";


	//If building for amazon set variable to true
	public static final boolean IS_AMAZON_APP = false;
}
