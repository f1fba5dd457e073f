/*
 * Runs one day of a challenge as a swipeable list of exercises. It loads the stored progress for
 * the "challenge_id" argument, drops exercises whose chex_id is already completed, and pages
 * through the rest with a circle indicator. The button text follows the selected page. Pressing it
 * records that chex_id, persists progress and refreshes the pager. When none remain, the day
 * advances, the screen closes and ActivityDayCompleted opens. The question-mark image opens
 * ExerciseDemo for the current page's exercise.
 */
package com.lannera.challenges.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lannera.challenges.R;
import com.lannera.challenges.activities.ActivityDayCompleted;
import com.lannera.challenges.activities.ExerciseDemo;
import com.lannera.challenges.activities.WorkoutActivity;
import com.lannera.challenges.adapters.ChallengeFragmentAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.helperclasses.ProgressHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChallengeFragment extends Fragment {

	private ViewPager pager;
	private ChallengeFragmentAdapter pagerAdapter;
	private List<ExerciseListItem> exercises;
	Button completedButton;
	/**
	 * Index of the selected page; the page listener sets it, and the click handler resets it to 0
	 * after each completion.
	 */
	private int currentItem;
	private DatabaseHelper dbHelper;
	/**
	 * Exercises still left today; reaching 0 advances the stored day.
	 */
	private int totalExercises = 0;
	/**
	 * chex_id of the page last passed to updateButton; the completed button records this value.
	 */
	private String chex_id;
	private ProgressChallenge progressChallenge;
	private int exerciseId;
	Context context;
	private ImageView demoImage;
	public static final String EXERCISE = "exercise";
	public static final String DAY = "day";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_challenge,
				container, false);

		context = getActivity();
		dbHelper = DatabaseHelper.getInstance(context);
		// Requires arguments carrying "challenge_id"; without them getArguments() returns null and
		// this throws.
		String challenge_id = getArguments().getString("challenge_id");
		progressChallenge = dbHelper.getProgressChallenge(challenge_id);

		// The day is stored as text, so a non-numeric value throws NumberFormatException here.
		exercises = dbHelper.getExercisesByDay(Integer.parseInt(progressChallenge.getDay()), progressChallenge.getId());
		String[] doneExercises = progressChallenge.getCompleted_chex_ids();
		if (doneExercises.length > 0){
			for (int i=0; i<exercises.size(); i++){
				if (arrayContains(doneExercises, exercises.get(i).getChex_id())){
					// Stepping i back re-checks the element that shifted into slot i. Example:
					// with list [a,b,c] and done {a,b}, a is removed at i=0, b is then checked at
					// i=0 and removed, and c stays.
					exercises.remove(i);
					i--;
				}
			}
		}
		
		// Counts only the unfinished exercises, so a resumed day needs fewer completions.
		totalExercises = exercises.size();
		pagerAdapter = new ChallengeFragmentAdapter(getFragmentManager(),
				exercises);
		pager = (ViewPager) rootView.findViewById(R.id.challengePager);
		pager.setAdapter(pagerAdapter);

		
		completedButton = (Button) rootView
				.findViewById(R.id.challengeButtonCompleted);
		completedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setExerciseDone(chex_id);
				currentItem = 0; 

			}
		});

		CirclePageIndicator indicator = (CirclePageIndicator) rootView
				.findViewById(R.id.challengeIndicator);

		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				updateButton(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		ImageView close = (ImageView) rootView.findViewById(R.id.challengeClose);
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
			
		});

		// Guarded because exercises.get(0) would throw on an empty list.
		if (exercises.size() > 0)
			updateButton(0);
		
		demoImage = (ImageView) rootView.findViewById(R.id.imageViewQuestionMark);
		demoImage.setOnClickListener(demoListener);

		return rootView;
	}
	/**
	 * Linear scan calling equals on each array element, so elements must be non-null.
	 */
	private boolean arrayContains(String[] array, String name){
		for (int i=0; i<array.length;i++){
			if (array[i].equals(name))
				return true;
		}
		return false;
	}
	private void updateButton(int position) {
		ExerciseListItem it = exercises.get(position);
		chex_id = it.getChex_id();
		// Example: a timed item with duration "30" and title "Plank" shows the i_completed text
		// followed by "30 sec Plank".
		if (it.getIs_duration().equals("1")){
			completedButton.setText(getResources().getString(R.string.i_completed) + " "  
					+ it.getDuration() + " sec " +
					it.getTitle());
		}else{
			completedButton.setText( getResources().getString(R.string.i_completed) + " " + it.getRepeats() + " "
					+ it.getTitle());
		}
	}

	/**
	 * Records the chex_id, then advances the day once the count hits zero, persists, recomputes
	 * overall progress and rebuilds the pager. Example: on day "4" with three exercises, the third
	 * call sets day "5" and empties the completed ids.
	 */
	public void setExerciseDone(String chex_id){
		addChexId(chex_id);
		totalExercises--;
		if (totalExercises == 0){
			int day = Integer.parseInt(progressChallenge.getDay()) + 1;
			progressChallenge.setDay(String.valueOf(day));
			progressChallenge.setCompleted_chex_ids(new String[0]);
			
			((WorkoutActivity) getActivity()).setDay(day);			
		}
		// Saved after the possible day change so the stored record holds the new day and the
		// cleared id list.
		dbHelper.updateProgressChallenge(progressChallenge);
		ProgressHelper helper = new ProgressHelper(context);
		helper.updateProgress();
		
		if (pagerAdapter != null && pagerAdapter.getCount() > 0){
			pagerAdapter.removeItem(currentItem);		
			// A fresh adapter over the same list is set on the pager so the remaining pages are
			// rebuilt.
			pagerAdapter = new ChallengeFragmentAdapter(getFragmentManager(), exercises);
			pager.setAdapter(pagerAdapter);
		}
		if (exercises.size() > 0 && pagerAdapter != null) {			
			exercises.remove(currentItem);
			pagerAdapter.notifyDataSetChanged();
		}
		if (exercises.size() < 1){
			getActivity().onBackPressed();
			
			Intent i = new Intent(getActivity(), ActivityDayCompleted.class);
			Bundle bundle = new Bundle();
			bundle.putString("challenge_id", String.valueOf(progressChallenge.getId()));
			// The day was already advanced, so subtracting 1 reports the day just finished; for
			// example, 5 becomes 4.
			bundle.putInt("day", Integer.parseInt(progressChallenge.getDay())-1);
			i.putExtras(bundle);
			startActivity(i);
			
		}else
		updateButton(0);
	}
	
	/**
	 * Rebuilds the completed ids array with chexId appended once; a duplicate leaves it
	 * unchanged.
	 */
	public void addChexId(String chexId){
		List<String> chex_ids = new ArrayList<String>();
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
		// take add.
		chex_ids.addAll(Arrays.asList(progressChallenge.getCompleted_chex_ids()));
		if(!chex_ids.contains(chexId))
		chex_ids.add(chexId);
		progressChallenge.setCompleted_chex_ids(chex_ids.toArray(new String[chex_ids.size()]));
	}
	/**
	 * Looks up the DoChallengeFragment registered for the visible page, loads its Exercise from
	 * the database and passes the title, video URL, video duration and image under
	 * ExercisesContent keys to ExerciseDemo, opened without a transition animation.
	 */
	View.OnClickListener demoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
			DoChallengeFragment frag = ((DoChallengeFragment)pagerAdapter
					.getRegisteredFragment(pager.getCurrentItem()));
			exerciseId = frag.getExerciseId();

			Exercise exerciseItem = dbHelper.getExercise(exerciseId);
			String title = exerciseItem.getTitle();
			String videoUrl = exerciseItem.getVideo_url();
			String videoDuration = exerciseItem.getVideo_duration();
			String imageSrc = exerciseItem.getImage_url();

			Intent intent = new Intent(getActivity(), ExerciseDemo.class);
			Bundle bundle = new Bundle();
			bundle.putInt(ExercisesContent.ID, exerciseId);
			bundle.putString(ExercisesContent.TITLE, title);
			bundle.putString(ExercisesContent.VIDEO_URL, videoUrl);
			bundle.putString(ExercisesContent.VIDEO_DURATION, videoDuration);
			bundle.putString(ExercisesContent.IMAGE_SRC, imageSrc);

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	};
}
