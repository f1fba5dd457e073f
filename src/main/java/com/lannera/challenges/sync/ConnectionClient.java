/*
 * Sends account, profile, photo, progress and challenge requests to the server as JSON over
 * Volley, and stores the answers in the local database and preferences. All requests share one
 * static queue. Every URL carries the client query and the current auth token, which is read from
 * preferences on each call. Results go to the single listener set by setListener, and a login
 * answer also starts a second request that restores progress. Server errors are reduced to their
 * status_description text.
 */
package com.lannera.challenges.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lannera.challenges.MainActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.GetChallengesResponse;
import com.lannera.challenges.entities.GetProgressResponse;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.helperclasses.AppConstants;
import com.lannera.challenges.helperclasses.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the app's server (AppConstants.API_URL) through Volley. Every answer and every error
 * reaches the listener on the main thread.
 */
public class ConnectionClient {

	/**
	 * onSuccess follows plain updates; loggedIn and then onComplete follow a login; onComplete
	 * alone follows a challenge sync; errorMessageRecieved carries any failure text.
	 */
	public interface ConnectionClientListener {
		public void onSuccess();

		public void onComplete();

		public void errorMessageRecieved(String error);

		public void loggedIn();
	}

	/****** Member variables ******/
	private static final String CLIENT = "?client_token=YOUR_CLIENT_TOKEN&client_secret=YOUR_CLIENT_SECRET&auth_token=";
	private Context context;
	/** One queue, with its dispatcher threads, for every client of the app. */
	private static RequestQueue queue;
	private DatabaseHelper dbHelper;
	private SharedPreferences prefs;
	private Gson gson = new Gson();
	/**
	 * This no-op listener stays until setListener is called, so a client used without a listener
	 * never dereferences null.
	 */
	private ConnectionClientListener listener = new ConnectionClientListener() {
		public void onSuccess() {
		}

		public void onComplete() {
		}

		public void errorMessageRecieved(String error) {
		}

		public void loggedIn() {
		}
	};
	/****** Member variables ******/

	public ConnectionClient(Context context) {
		this.context = context;
		// Creating it from the application context keeps the shared queue from holding on to the
		// first caller's activity.
		if (queue == null)
			queue = Volley.newRequestQueue(context.getApplicationContext());
		dbHelper = DatabaseHelper.getInstance(context);
		prefs = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setListener(ConnectionClientListener listener) {
		this.listener = listener;
	}

	/**
	 * params: email, password, sex, first name, last name.
	 */
	public void register(String[] params) {
		// Once the account is made, the email and password become the stored user name and
		// password. params must have at least five entries.
		send(Request.Method.POST, "/user/register/", body("email", params[0], "password", params[1], "sex",
				params[2], "firstname", params[3], "lastname", params[4]), loginListener(params[0], params[1]));
	}

	public void login(String email, String password) {
		send(Request.Method.POST, "/user/login/", body("email", email, "password", password),
				loginListener(email, password));
	}

	public void connectByFacebook(String id, String firstName, String lastName) {
		// The Facebook id is stored as the user name, with an empty password.
		send(Request.Method.POST, "/user/facebook/", body("facebook_id", id, "firstname", firstName, "lastname",
				lastName), loginListener(id, ""));
	}

	public void connectByTwitter(String id, String firstName, String lastName) {
		send(Request.Method.POST, "/user/twitter/", body("twitter_screen_name", id, "firstname", firstName,
				"lastname", lastName), loginListener(id, ""));
	}

	/**
	 * An empty password leaves the password unchanged. The bio comes URL-encoded and goes in the
	 * query.
	 */
	public void updateUser(String firstname, String lastname, String bio, final String password) {
		// The request is built here instead of through send because the bio is added to the query
		// after the auth token.
		queue.add(new JsonObjectRequest(Request.Method.POST, url("/user/update/") + "&bio=" + bio, body("firstname",
				firstname, "lastname", lastname, "password", password), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dbHelper.updateUser(gson.fromJson(response.optString("user"), User.class));
				// Only a new, non-empty password replaces the stored one.
				if (password.length() > 0)
					prefs.edit().putString(MainActivity.PASSWORD, password).apply();
				listener.onSuccess();
			}
		}, errorListener));
	}

	public void uploadPhoto(String path) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			// Reads the file in 8 KB chunks until read returns -1. If the file cannot be opened or
			// read, the exception text goes to the listener and nothing is sent.
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			in.close();
		} catch (IOException e) {
			listener.errorMessageRecieved(e.toString());
			return;
		}
		// NO_WRAP keeps the Base64 text on one line, with no newlines inside the JSON string.
		send(Request.Method.POST, "/user/photo/",
				body("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)), successListener);
	}

	/**
	 * Removes the user's progress and achievements from the server.
	 */
	public void clearAllData() {
		send(Request.Method.POST, "/user/clear/", body(), successListener);
	}

	/**
	 * Keeps the progress and achievements (DatabaseHelper.getProgressAsJsonString) on the server.
	 */
	public void updateProgress(String progressJson) {
		try {
			// The string is parsed first; text that is not a JSON object goes to
			// errorMessageRecieved and no request is made.
			send(Request.Method.POST, "/user/progress/", new JSONObject(progressJson), successListener);
		} catch (JSONException e) {
			listener.errorMessageRecieved(e.toString());
		}
	}

	/**
	 * Stores the challenges changed on the server since the last challenge update.
	 */
	public void getChallenges() {
		// Before the first sync the date is empty, so the query ends in "&date=".
		String url = url("/sync/challenge/") + "&date=" + SharedPreferencesHelper.getLastChallengeUpdateDate(context);
		queue.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GetChallengesResponse challenges = gson.fromJson(response.toString(), GetChallengesResponse.class);
				// The sync date moves forward only when challenges came back, and it is stamped
				// with the device's clock in UTC before they are stored. onComplete is called
				// either way.
				if (challenges.getChallenges().length > 0) {
					SharedPreferencesHelper.updateLastChallengeUpdateDate(context);
					dbHelper.insertOrUpdateChallenges(challenges.getChallenges());
				}
				listener.onComplete();
			}
		}, errorListener));
	}

	/**
	 * Stores the user and token, marks the user logged in, then restores the progress kept on the
	 * server.
	 */
	private Response.Listener<JSONObject> loginListener(final String userName, final String password) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				User user = gson.fromJson(response.optString("user"), User.class);
				dbHelper.setUser(user);
				// apply() updates the in-memory preferences at once, so the url() built for the
				// progress request below already carries the new token.
				prefs.edit().putBoolean(MainActivity.LOGGED_IN, true).putString(MainActivity.USER_NAME, userName)
						.putString(MainActivity.PASSWORD, password).putString(MainActivity.AUTH_TOKEN, user.getToken())
						.apply();
				listener.loggedIn();
				// Failures of this request go to the shared errorListener, so onComplete is not
				// called in that case.
				send(Request.Method.GET, "/user/progress/", null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						GetProgressResponse progress = gson.fromJson(response.toString(), GetProgressResponse.class);
						dbHelper.insertProgress(progress.getProgress().getChallenges());
						dbHelper.insertAchievements(progress.getAchievements().getChallenges());
						listener.onComplete();
					}
				});
			}
		};
	}

	private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			listener.onSuccess();
		}
	};

	/**
	 * The server's status_description when it sent one.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String message = "Network Host not responding";
			try {
				// networkResponse is null when no answer came. The catch therefore also covers
				// timeouts and lost connections, and the default text is kept.
				message = new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("status_description");
			} catch (Exception e) {
				// no answer from the server, or one without a description
			}
			listener.errorMessageRecieved(message);
		}
	};

	private String url(String path) {
		// For /user/login/ the URL is API_URL, then the path, then the client query, then the
		// token; the token is empty before login.
		return AppConstants.API_URL + path + CLIENT + prefs.getString(MainActivity.AUTH_TOKEN, "");
	}

	private void send(int method, String path, JSONObject body, Response.Listener<JSONObject> onResponse) {
		queue.add(new JsonObjectRequest(method, url(path), body, onResponse, errorListener));
	}

	/**
	 * Takes keys and values in turn, so an odd count throws ArrayIndexOutOfBoundsException. A null
	 * value leaves its key out, because JSONObject.put removes the mapping.
	 */
	private static JSONObject body(String... keysAndValues) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				body.put(keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			// keys are never null
		}
		return body;
	}
}
