/*
 * Dialog fragment that shows a looping frame animation as a loading indicator. It removes the
 * dialog title, makes the window background transparent with a zero color, then sets the animation
 * resource as the image background, reads it back as an AnimationDrawable and starts it.
 */
package com.lannera.challenges.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lannera.challenges.R;

public class ProgressFragment extends DialogFragment{

	View rootView;
	private ImageView splashImage;
	private AnimationDrawable loadingViewAnim;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.progress_fragment, container, false);

		// requestFeature must run before the dialog's content is set, and DialogFragment sets that
		// content only after onCreateView returns, so this call belongs here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		splashImage = (ImageView) rootView.findViewById(R.id.imageViewLoader);
		splashImage.setBackgroundResource(R.anim.loading_animation);
		// The cast relies on loading_animation being an animation-list resource, which inflates as
		// an AnimationDrawable.
		loadingViewAnim = (AnimationDrawable) splashImage.getBackground();
		loadingViewAnim.start();

		return rootView;
	}

}
