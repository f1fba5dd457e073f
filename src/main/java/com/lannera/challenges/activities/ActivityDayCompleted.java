package com.lannera.challenges.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.helperclasses.ProgressHelper;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

/**
 * Shown when the last exercise of a day is done (extras "challenge_id" and "day", the finished
 * day). Finishing the last day completes the challenge: its achievement is recorded, its progress
 * ends and the server is told.
 */
public class ActivityDayCompleted extends Activity {

	/** A challenge lasts thirty days, as ProgressDayView draws it. */
	public static final int LAST_DAY = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_day_completed);

		String challengeId = getIntent().getStringExtra("challenge_id");
		int day = getIntent().getIntExtra("day", 0);

		TextView title = (TextView) findViewById(R.id.dayCompletedTitle);
		if (day >= LAST_DAY) {
			title.setText(R.string.challenge_completed);
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
			// Recorded once, not again when the screen is recreated.
			if (savedInstanceState == null) {
				dbHelper.addOrUpdateAcievement(challengeId);
				dbHelper.removeProgressChallenge(challengeId);
				new ProgressHelper(this).updateProgress();
			}
			String badgeUrl = dbHelper.getAcheivementBadgeUrl(challengeId);
			ImageView badge = (ImageView) findViewById(R.id.dayCompletedBadge);
			badge.setVisibility(View.VISIBLE);
			if (NetworkUtils.isOnline(this)) {
				Picasso.with(this).load(badgeUrl).into(badge);
			} else {
				Picasso.with(this).load(CachedImageUtils.getAssetString(badgeUrl)).into(badge);
			}
		} else {
			title.setText(getString(R.string.day_completed, day));
		}

		findViewById(R.id.dayCompletedContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
