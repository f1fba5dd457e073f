package com.lannera.challenges.fragments;

import android.support.v4.app.Fragment;

/**
 * A page of the workout pager; ChallengeFragment asks the visible page for its exercise id to open
 * the exercise demo.
 */
public abstract class DoChallengeFragment extends Fragment {

	abstract int getExerciseId();
}
