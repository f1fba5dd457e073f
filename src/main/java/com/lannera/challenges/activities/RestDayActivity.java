/*
 * Shows the rest-day layout and makes its close image behave like the Back key, which by default
 * finishes this activity.
 */
package com.lannera.challenges.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lannera.challenges.R;

public class RestDayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rest_day_activity);

		ImageView closeImage = (ImageView) findViewById(R.id.challengeRestClose);
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
}
