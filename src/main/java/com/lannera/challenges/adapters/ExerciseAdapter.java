/*
 * Renders a list of exercise items as rows. Items whose id equals HEADER_ID act as "DAY n" section
 * headers, and all other items are exercise rows. An exercise row shows a white background with an
 * unchecked box when is_complete is "0" and a green background otherwise. Its text is seconds plus
 * title, repeats plus title, or just "Rest Day". Each call inflates a new row rather than reusing
 * convertView.
 */
package com.lannera.challenges.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.ExerciseListItem;

import java.util.ArrayList;
import java.util.List;

public class ExerciseAdapter extends ArrayAdapter<ExerciseListItem> {
	List<ExerciseListItem> data = null;
	int layoutResourceId;
	Context context;
	/**
	 * Sentinel id that marks a header item instead of a real exercise.
	 */
	public final static int HEADER_ID = 10000000;
	int green;

	public ExerciseAdapter(Context context, int layoutResourceId,
			List<ExerciseListItem> exercises) {
		super(context, layoutResourceId, exercises);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		// getView reads from this separate list, so later changes to the caller's list do not
		// reach the rendered rows, while the ArrayAdapter parent still holds the caller's list.
		this.data = new ArrayList<ExerciseListItem>();
		data.addAll(exercises);
		this.green = getContext().getResources().getColor(
				R.color.green_list_background);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExerciseListItem e = (data.get(position));
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);

		TextView contentText = (TextView) row
				.findViewById(R.id.textViewCompletedContent);
		TextView dayText = (TextView) row.findViewById(R.id.textViewDay);
		ImageView checkImage = (ImageView) row.findViewById(R.id.imageViewTick);

		if (e.getId()==HEADER_ID) {
			dayText.setText("DAY " + e.getDay());
			checkImage.setVisibility(View.GONE);
		} else {
			if (e.getIs_complete().equals("0")) {
				row.setBackgroundResource(R.drawable.white_trans_rectangle);
				checkImage.setImageResource(R.drawable.check_box_unchecked);
				
			} else {
				row.setBackgroundColor(green);
			}
			if(e.getIs_duration().equals("1")){
				// A duration item titled "Rest Day" shows only that title; the null check comes
				// first so equals never runs on a null title.
				if (e.getTitle()!=null && e.getTitle().equals("Rest Day")){
					contentText.setText("Rest Day");
				}else{
				contentText.setText(e.getDuration() + " sec " + e.getTitle());
				}
			}else {
				// For example, repeats 15 and title "Squats" give "15 Squats".
				contentText.setText(e.getRepeats() + " " + e.getTitle());
			}

		}

		return row;
	}

}
