/*
 * Reads the exercise's fields from the starting intent and loads its image, from the network when
 * online and otherwise from whatever CachedImageUtils maps the source to. It then fills the steps
 * and tips from DatabaseHelper by the int id. The video link opens a viewer only while online, and
 * the close button and back both finish with the same exit animation.
 */
package com.lannera.challenges.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.challenges.R;
import com.lannera.challenges.adapters.StepByStepListAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Step;
import com.lannera.challenges.fragments.ExercisesContent;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

/**
 * Shows one exercise: its image, title, video link, steps and tips. The extras use the
 * ExercisesContent keys.
 */
public class ExerciseDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exercise_demo);

		Bundle extras = getIntent().getExtras();
		// If the id is missing from the extras it reads as 0, and the step and tip lookups use
		// that value.
		int id = extras.getInt(ExercisesContent.ID);
		String imageSrc = extras.getString(ExercisesContent.IMAGE_SRC);
		final String videoUrl = extras.getString(ExercisesContent.VIDEO_URL);
		String videoDuration = extras.getString(ExercisesContent.VIDEO_DURATION);

		((TextView) findViewById(R.id.exerciseDemoTitle)).setText(extras.getString(ExercisesContent.TITLE));

		ImageView image = (ImageView) findViewById(R.id.exerciseDemoImage);
		if (NetworkUtils.isOnline(this)) {
			Picasso.with(this).load(imageSrc).into(image);
		} else {
			Picasso.with(this).load(CachedImageUtils.getAssetString(imageSrc)).into(image);
		}

		// An empty video duration means the exercise has no video, as in the exercises list.
		TextView video = (TextView) findViewById(R.id.exerciseDemoVideo);
		if (TextUtils.isEmpty(videoDuration)) {
			video.setVisibility(View.GONE);
		} else {
			video.setText(getString(R.string.watch_video, videoDuration));
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtils.isOnline(ExerciseDemo.this)) {
						Intent tostart = new Intent(Intent.ACTION_VIEW);
						tostart.setDataAndType(Uri.parse(videoUrl), "video/*");
						startActivity(tostart);
					} else {
						Toast.makeText(ExerciseDemo.this, "No internet connection available to play this video", Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		// Both lookups return null when the exercise has none.
		Step[] steps = dbHelper.getStepsById(id);
		if (steps != null) {
			StepByStepListAdapter adapter = new StepByStepListAdapter(this, R.layout.step_by_step_list_item, steps);
			LinearLayout stepsLayout = (LinearLayout) findViewById(R.id.exerciseDemoSteps);
			// The adapter only builds row views: each step's view is made with no view to reuse
			// and added straight to the layout, so every step is shown at once.
			for (int i = 0; i < adapter.getCount(); i++) {
				stepsLayout.addView(adapter.getView(i, null, stepsLayout));
			}
		}
		String[] tips = dbHelper.getTipsById(id);
		// The first tip gets its bullet from the prefix and the rest from the separator, so {"Keep
		// back straight", "Breathe out"} shows as two bulleted lines.
		if (tips != null) {
			((TextView) findViewById(R.id.exerciseDemoTips)).setText("\u2022 " + TextUtils.join("\n\u2022 ", tips));
		}

		findViewById(R.id.exerciseDemoClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishing first and then overriding the transition applies no_anim to the screen shown
		// next and push_out_to_right to this one.
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_out_to_right);
	}
}
