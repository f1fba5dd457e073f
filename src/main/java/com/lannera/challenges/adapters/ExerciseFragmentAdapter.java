/*
 * Feeds a pager with one FeaturedExerciseFragment per exercise. Each fragment receives the
 * exercise's title, image URL and video URL as string arguments under the keys defined in
 * ExercisesContent. As a FragmentPagerAdapter, it keeps built fragments in the fragment manager
 * instead of recreating them from saved state.
 */
package com.lannera.challenges.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.fragments.ExercisesContent;
import com.lannera.challenges.fragments.FeaturedExerciseFragment;

import java.util.List;

public class ExerciseFragmentAdapter extends FragmentPagerAdapter {
	List<Exercise> exercises;

	public ExerciseFragmentAdapter(FragmentManager fm,
			List<Exercise> featuredExercises) {
		super(fm);
		exercises = featuredExercises;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is made on each call, but the pager calls getItem only when it holds no
		// fragment for that position.
		Fragment fragment = new FeaturedExerciseFragment();
		Bundle args = new Bundle();
		args.putString(ExercisesContent.TITLE, exercises.get(position)
				.getTitle());
		args.putString(ExercisesContent.IMAGE_SRC, exercises.get(position)
				.getImage_url());
		args.putString(ExercisesContent.VIDEO_URL, exercises.get(position)
				.getVideo_url());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {

		return exercises.size();
	}

}
