/*
 * Shows one tutorial image, chosen by the integer "slide_number" argument, which must be set
 * before the fragment's view is created.
 */
package com.lannera.challenges.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannera.challenges.R;

/**
 * Shows one static slide of the tutorial, chosen by the "slide_number" argument.
 */
public class TutorialFragment extends Fragment {
	
	private ImageView image;
	private int slideNo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View rootView = inflater.inflate(R.layout.tutorial_content, container, false);
		// getArguments must not be null here, and a missing key reads as 0, which gives the first
		// slide.
		slideNo = getArguments().getInt("slide_number");
		
		image = (ImageView) rootView.findViewById(R.id.imageViewTutorialContent);
		
		// Slides 0 to 4 each map to one overlay drawable; any other number leaves the image view
		// as the layout defines it.
		switch (slideNo) {
		case 0:
			image.setImageDrawable(getResources().getDrawable(R.drawable.dash_overlay_one));
			break;
		case 1:
			image.setImageDrawable(getResources().getDrawable(R.drawable.dash_overlay_two));
			break;
		case 2:
			image.setImageDrawable(getResources().getDrawable(R.drawable.dash_overlay_three));
			break;
		case 3:
			image.setImageDrawable(getResources().getDrawable(R.drawable.dash_overlay_four));
			break;
		case 4:
			image.setImageDrawable(getResources().getDrawable(R.drawable.dash_overlay_five));
			break;
		default:
			break;
		}
		
		return rootView;
	}
}
