package com.lannera.challenges.helperclasses;

import android.content.Context;

import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.sync.ConnectionClient;

/**
 * Keeps the server's copy of the progress and achievements up to date with the local database.
 */
public class ProgressHelper {

	/****** Member variables ******/
	private Context context;

	public ProgressHelper(Context context) {
		this.context = context;
	}

	/**
	 * Sends all progress and achievements, as DatabaseHelper.getProgressAsJsonString builds them.
	 */
	public void updateProgress() {
		String progress = DatabaseHelper.getInstance(context).getProgressAsJsonString();
		new ConnectionClient(context).updateProgress(progress);
	}
}
