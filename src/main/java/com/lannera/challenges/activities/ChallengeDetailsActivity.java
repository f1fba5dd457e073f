package com.lannera.challenges.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.challenges.R;
import com.lannera.challenges.adapters.DayAdapter;
import com.lannera.challenges.adapters.ExerciseAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.dialogs.AcceptChallengeDialogFragment;
import com.lannera.challenges.dialogs.ReminderDialogFragment;
import com.lannera.challenges.entities.Challenge;
import com.lannera.challenges.entities.ChallengeExercise;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.entities.Reminder;
import com.lannera.challenges.helperclasses.ProgressHelper;
import com.lannera.challenges.helperclasses.ReminderController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Shows a challenge's description, its days and its exercises day by day. Accepting it starts its
 * progress at day 1 and returns that progress to the caller under "challenge"; a reminder can be
 * set for it instead.
 */
public class ChallengeDetailsActivity extends FragmentActivity implements
		AcceptChallengeDialogFragment.AcceptChallengeDialogListener {

	/************* Member variables *************/
	private Challenge challenge;
	private DatabaseHelper dbHelper;
	/************* Member variables *************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_challenge_details);

		challenge = (Challenge) getIntent().getSerializableExtra("challenge");
		dbHelper = DatabaseHelper.getInstance(this);
		setTitle(challenge.getTitle());

		((TextView) findViewById(R.id.textViewChallengeCategory)).setText(getIntent()
				.getStringExtra("category"));
		((TextView) findViewById(R.id.textViewChallengeDescription)).setText(challenge
				.getDescription());

		// An active challenge shows its progress: days before the current one and the exercises
		// already done today are marked complete. A challenge not started has day 0.
		int currentDay = dbHelper.getLatestDay(challenge.getId());
		List<String> completedIds = new ArrayList<String>();
		if (currentDay > 0)
			completedIds.addAll(Arrays.asList(dbHelper.getProgressChallenge(challenge.getId())
					.getCompleted_chex_ids()));

		// The catalogue's challenges come without their exercises; the stored challenge has them.
		int days = 0;
		for (ChallengeExercise exercise : dbHelper.getChallenge(challenge.getId()).getExercises())
			days = Math.max(days, exercise.getDay());

		Integer[] dayNumbers = new Integer[days];
		List<ExerciseListItem> items = new ArrayList<ExerciseListItem>();
		for (int day = 1; day <= days; day++) {
			dayNumbers[day - 1] = day;
			items.add(new ExerciseListItem(ExerciseAdapter.HEADER_ID, String.valueOf(day)));
			for (ExerciseListItem item : dbHelper.getExercisesByDay(day, challenge.getId())) {
				boolean complete = day < currentDay
						|| (day == currentDay && completedIds.contains(item.getChex_id()));
				item.setIs_complete(complete ? "1" : "0");
				items.add(item);
			}
		}

		DayAdapter dayAdapter = new DayAdapter(this, R.layout.challenge_day_item, dayNumbers,
				currentDay);
		dayAdapter.setCurrentDay(currentDay);
		((GridView) findViewById(R.id.gridViewChallengeDays)).setAdapter(dayAdapter);
		((ListView) findViewById(R.id.listViewChallengeExercises)).setAdapter(new ExerciseAdapter(
				this, R.layout.challenge_exercise_list_item, items));

		findViewById(R.id.buttonAcceptChallenge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AcceptChallengeDialogFragment.newInstance(challenge, ChallengeDetailsActivity.this)
						.show(getSupportFragmentManager(), "accept_challenge");
			}
		});
	}

	/**
	 * Starts the challenge at day 1 with nothing completed, saves it locally and on the server, and
	 * hands it back so the dashboard shows it.
	 */
	@Override
	public void onStartButtonClicked() {
		ProgressChallenge progressChallenge = new ProgressChallenge();
		progressChallenge.setId(challenge.getId());
		progressChallenge.setDay("1");
		progressChallenge.setCompleted_chex_ids(new String[0]);
		dbHelper.insertProgressChallenge(progressChallenge);
		new ProgressHelper(this).updateProgress();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("challenge", progressChallenge);
		setResult(RESULT_OK, returnIntent);
		onBackPressed();
	}

	/**
	 * Stores an active reminder titled after the challenge and sets its alarm.
	 */
	@Override
	public void onReminderButtonClicked() {
		ReminderDialogFragment.newInstance(challenge, new ReminderDialogFragment.ReminderDialogListener() {
			@Override
			public void onPositiveButtonClicked(Date date) {
				Reminder reminder = new Reminder();
				reminder.setTitle(challenge.getTitle());
				reminder.setDateTime(date);
				reminder.setActive(true);
				dbHelper.addReminder(reminder);
				ReminderController.setAlarm(reminder, ChallengeDetailsActivity.this);
				Toast.makeText(ChallengeDetailsActivity.this, R.string.reminder_set,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNegativeButtonClicked() {
			}
		}).show(getSupportFragmentManager(), "reminder");
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_out_to_right);
	}
}
