/*
 * Fetches from the server the challenges changed since the stored date for the stored user and
 * saves them locally, running on the IntentService worker thread. Each run first records when the
 * check happened, then builds a GET request with the user's token and last update date and blocks
 * on a Volley future until it answers. The JSON is mapped by Gson, and only a non-empty result
 * advances the stored date and writes the challenges. Without a stored user, only the check time
 * is written.
 */
package com.lannera.challenges.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Challenge;
import com.lannera.challenges.entities.GetChallengesResponse;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.helperclasses.AppConstants;
import com.lannera.challenges.helperclasses.SharedPreferencesHelper;
import com.google.gson.Gson;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class CheckChallengeService extends IntentService {

	public CheckChallengeService() {
		super(CheckChallengeService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		//always set the last time this check was terminated.
		SharedPreferencesHelper.setLastUpdateChecked(this);
		// The check time is written before the network call, so it is recorded even when the
		// request fails or no user exists.
		getChallenges();
	}
	
	public void getChallenges() {
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		User currentUser = dbHelper.getUser();
		
		if (currentUser != null) {
			
			String token = currentUser.getToken();
			
			// The stored date limits the sync to changes after it; it is advanced only below, when
			// challenges arrive.
			String date = SharedPreferencesHelper.getLastChallengeUpdateDate(this);
			String url = AppConstants.API_URL + "/sync/challenge/?client_token=YOUR_CLIENT_TOKEN&client_secret=YOUR_CLIENT_SECRET&auth_token="
					+ token + "&date=" + date;
			 
			RequestQueue queue = Volley.newRequestQueue(this);
			// The future acts as both success and error listener, so a network or parse error
			// comes out of get() as ExecutionException.
			RequestFuture<JSONObject> future = RequestFuture.newFuture();
			JsonObjectRequest request  = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
			queue.add(request);
			
			JSONObject response;
			
			try {
				 // Blocks this worker thread until Volley answers; get() is called without a
				 // timeout.
				 response = future.get();
			} catch (InterruptedException e) {
				    // Either failure leaves the stored date unchanged, so the next run asks for
				    // the same range again.
				    return;
			} catch (ExecutionException e) {
				   return;
			} finally {
				// The queue's dispatcher threads end with this one request
				queue.stop();
			}

			Gson gson = new Gson();
			// Gson maps the JSON text onto GetChallengesResponse.
			GetChallengesResponse challengesResponse = gson.fromJson(response.toString(), GetChallengesResponse.class);
			Challenge[] challenges = challengesResponse.getChallenges();
			
			// An empty array leaves the date and database untouched.
			if (!(challenges.length == 0)) {
				// The date is advanced before the rows are written.
				SharedPreferencesHelper.updateLastChallengeUpdateDate(this);
				dbHelper.insertOrUpdateChallenges(challenges);
			}
		}
	}

}
