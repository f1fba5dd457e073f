// Stand-in for the Facebook SDK's Request (sign-in service, not rebuilt): the "me" request answers the account in the
// system properties facebook.id, facebook.first_name and facebook.last_name.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private GraphUserCallback callback;

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new GraphUser(System.getProperty("facebook.id"),
						System.getProperty("facebook.first_name"), System.getProperty("facebook.last_name")),
						new Response());
			}
		});
	}
}
