package com.lannera.challenges.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.challenges.R;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

public class FeaturedExerciseFragment extends Fragment {
	TextView txtMessage;
	ImageView image, playIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		final View rootView = inflater.inflate(R.layout.exercises_pager_content, container, false);
		
		this.txtMessage = (TextView) rootView.findViewById(R.id.textViewExerciseTitle);
		this.image = (ImageView) rootView.findViewById(R.id.imageViewExerciseListThumbnail);
		this.playIcon = (ImageView) rootView.findViewById(R.id.imageViewPlayImage);
		
		String title = getArguments().getString(ExercisesContent.TITLE);
		String imgSource = getArguments().getString(ExercisesContent.IMAGE_SRC); 
		// Declared final because the click listener below reads it long after this method returns.
		final String videoUrl = getArguments().getString(ExercisesContent.VIDEO_URL); 
		
		if(NetworkUtils.isOnline(this.getActivity())) {
			Picasso.with(this.getActivity()).load(imgSource).into(this.image);	
		} else {
			Picasso.with(this.getActivity()).load(CachedImageUtils.getAssetString(imgSource)).into(this.image);
		}
		
		this.txtMessage.setText(title);
		
		this.playIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Connectivity is checked again at tap time rather than reused from inflation,
				// since the page may have been built while the network state was different.
				if(NetworkUtils.isOnline(getActivity())) {
				Intent tostart = new Intent(Intent.ACTION_VIEW);
					tostart.setDataAndType(Uri.parse(videoUrl), "video/*");
					startActivity(tostart);
				}
				else {
					Toast toast = Toast.makeText(getActivity(), "No internet connection available to play this video", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		
		return rootView;
	}
}
