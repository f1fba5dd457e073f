package com.lannera.challenges.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

/**
 * Exercise that focuses on the number of repeats that can be done of an action.
 */
public class ChallengeRepeatsFragment extends DoChallengeFragment {
    public static final String EXERCISE = "exercise";

    private int exerciseId;

	public ChallengeRepeatsFragment(){}

    /**
     * Inflates the view using data from the bundle. This fragment requires image background, image, title, number of repeats, and labels.
     * @param inflater object to retrieve views from.
     * @param container parent view.
     * @param savedInstanceState handle to the data bundle.
     * @return the inflated view.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_challenge_repeats, container, false);

        // The EXERCISE argument must be set before this fragment is shown. getArguments() and the
        // exercise it holds are used without a null check.
        ExerciseListItem exercise = (ExerciseListItem) getArguments().getSerializable(EXERCISE);

		//bind the views
		TextView title = (TextView) rootView.findViewById(R.id.challengeRepeatsTitle);
		TextView repeats = (TextView) rootView.findViewById(R.id.challengeRepeatsNumber);

		ImageView image = (ImageView) rootView.findViewById(R.id.challengeRepeatsImage);
		ImageView background = (ImageView) rootView.findViewById(R.id.challengeRepeatsBackground);

		//use the online or offline image as appropriate
		String imageLoc = String.valueOf(exercise.getImageUrl());
		// Online, the image URL is loaded as is. Offline, CachedImageUtils maps the same URL to a
		// local asset location. The image and the background always share one source.
		if(NetworkUtils.isOnline(getActivity())){
			Picasso.with(getActivity()).load(imageLoc).into(image);
			Picasso.with(getActivity()).load(imageLoc).into(background);
		} else {
			Picasso.with(getActivity()).load(CachedImageUtils.getAssetString(imageLoc)).into(image);
			Picasso.with(getActivity()).load(CachedImageUtils.getAssetString(imageLoc)).into(background);
		}

		title.setText(exercise.getTitle());
        repeats.setText(exercise.getRepeats());
		// Stored so getExerciseId() can answer after the view exists. Before onCreateView runs, it
		// returns 0.
		exerciseId = exercise.getId();
		return rootView;
	}

    @Override
    int getExerciseId(){
        return exerciseId;
    }


}
