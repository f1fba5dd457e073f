/*
 * Each page reads its ProgressChallenge and pager position from the arguments, wires its buttons,
 * and calls loadViews, which reloads the progress from DatabaseHelper and redraws the day and
 * today's exercises. The start button launches WorkoutActivity through the parent DashBoard so the
 * result reaches it. Giving up deletes the progress and asks DashBoard to drop this page by
 * position. The share text uses the title and day that loadViews last stored.
 */
package com.lannera.challenges.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.activities.RestDayActivity;
import com.lannera.challenges.activities.WorkoutActivity;
import com.lannera.challenges.adapters.ExerciseAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.dialogs.GiveUpChallengeDialogFragment;
import com.lannera.challenges.dialogs.ShareDialogFragment;
import com.lannera.challenges.helperclasses.AppConstants;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.helperclasses.ProgressDayView;
import com.lannera.challenges.helperclasses.ProgressHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One dashboard page: an active challenge's current day, today's exercises, and the buttons to
 * start the workout, give up and share. Arguments: "challenge" (ProgressChallenge), "position"
 * (its pager position).
 */
public class DashContent extends Fragment {

	/************* Member variables *************/
	private Context mContext;
	private DatabaseHelper dbHelper;
	/**
	 * Starts as the argument copy and is replaced by the stored progress on each loadViews, so the
	 * start and share buttons use current values.
	 */
	private ProgressChallenge challenge;
	/**
	 * Passed on to WorkoutActivity and to DashBoard.removeChallenge, so it must match this page's
	 * place in the pager.
	 */
	private int position;
	private String title;
	private ProgressDayView dayView;
	private TextView titleText;
	private ListView exerciseList;
	/**
	 * The same list handed to the adapter, so a clicked row's position indexes it directly.
	 */
	private ArrayList<ExerciseListItem> exercises;
	/************* Member variables *************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dash_content, container, false);

		mContext = getActivity();
		dbHelper = DatabaseHelper.getInstance(mContext);
		challenge = (ProgressChallenge) getArguments().getSerializable("challenge");
		position = getArguments().getInt("position");

		dayView = (ProgressDayView) rootView.findViewById(R.id.dashContentDay);
		titleText = (TextView) rootView.findViewById(R.id.dashContentTitle);
		exerciseList = (ListView) rootView.findViewById(R.id.dashContentExercises);
		exerciseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A rest day's row opens the rest day screen
				if ("Rest Day".equals(exercises.get(pos).getTitle()))
					startActivity(new Intent(mContext, RestDayActivity.class));
			}
		});
		rootView.findViewById(R.id.dashContentStart).setOnClickListener(startListener);
		rootView.findViewById(R.id.dashContentGiveUp).setOnClickListener(giveUpListener);
		rootView.findViewById(R.id.dashContentShare).setOnClickListener(shareListener);

		// Runs after the views are found because it writes into them.
		loadViews();
		return rootView;
	}

	/**
	 * Shows the challenge's day and today's exercises as stored now.
	 */
	public void loadViews() {
		ProgressChallenge stored = dbHelper.getProgressChallenge(challenge.getId());
		// A challenge given up has no progress any more
		if (stored.getId() == null)
			return;
		challenge = stored;
		// The day is kept as text; for example, "3" becomes 3 for the day view and the exercise
		// lookup.
		int day = Integer.parseInt(challenge.getDay());
		title = dbHelper.getChallenge(challenge.getId()).getTitle();

		titleText.setText(title);
		dayView.setDay(day);

		exercises = dbHelper.getExercisesByDay(day, challenge.getId());
		// For example, completed ids {"12"} mark the item with chex id "12" as "1" and every other
		// item as "0".
		List<String> done = Arrays.asList(challenge.getCompleted_chex_ids());
		for (ExerciseListItem item : exercises) {
			item.setIs_complete(done.contains(item.getChex_id()) ? "1" : "0");
		}
		// A new adapter on each load shows the new marks without changing the old one.
		exerciseList.setAdapter(new ExerciseAdapter(mContext, R.layout.challenge_exercise_list_item, exercises));
	}

	private View.OnClickListener startListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(mContext, WorkoutActivity.class);
			i.putExtra("challenge_id", challenge.getId());
			i.putExtra("position", position);
			// Started from the dashboard itself, which gets the result: nested fragments get none
			getParentFragment().startActivityForResult(i, DashBoard.REQUEST_WORKOUT);
		}
	};

	private View.OnClickListener giveUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GiveUpChallengeDialogFragment.newInstance(new GiveUpChallengeDialogFragment.GiveUpChallengeDialogListener() {
				@Override
				public void onPositiveButtonClicked() {
					// The order is stored progress first, then updateProgress, then the page in
					// DashBoard at this position.
					dbHelper.removeProgressChallenge(challenge.getId());
					new ProgressHelper(mContext).updateProgress();
					((DashBoard) getParentFragment()).removeChallenge(position);
				}

				@Override
				public void onNegativeButtonClicked() {
				}
			}).show(getActivity().getSupportFragmentManager(), "give_up");
		}
	};

	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fills share_text with the current day string and the title from the last loadViews,
			// for example day "5" of the stored challenge.
			final String description = getString(R.string.share_text, challenge.getDay(), title);
			ShareDialogFragment.newInstance(description, new ShareDialogFragment.ShareDialogListener() {
				@Override
				public void onFacebookButtonClicked() {
					// Publishes a feed post with the same text, linking to AppConstants.APP_URL.
					SimpleFacebook.getInstance(getActivity()).publish(
							new Feed.Builder().setMessage(description).setLink(AppConstants.APP_URL).build(), true, null);
				}
			}).show(getActivity().getSupportFragmentManager(), "share");
		}
	};
}
