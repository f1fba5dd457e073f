/*
 * Lists exercise items as one-line rows of completed_list_item, backed directly by the list given
 * to the constructor. A row's text is seconds plus title when is_duration is "1" and repeats plus
 * title otherwise. Any item titled "Rest Day" shows only its title. Row views are recycled through
 * a ViewHolder kept in the tag.
 */
package com.lannera.challenges.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.ExerciseListItem;

import java.util.ArrayList;
import java.util.List;

public class ProfileExerciseAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list, so the adapter shares that list with
	 * the caller.
	 */
	private List<ExerciseListItem> mItems = new ArrayList<ExerciseListItem>();
	private LayoutInflater mInflater = null;

	public ProfileExerciseAdapter(Activity context,
			List<ExerciseListItem> items) {
		this.mItems = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ExerciseListItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the inflater does not apply layout params from the
			// row's root element.
			convertView = mInflater.inflate(R.layout.completed_list_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.textViewCompletedContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExerciseListItem exercise = mItems.get(position);
		if(exercise.getIs_duration().equals("1")){
			holder.title.setText(exercise.getDuration() + " sec " + exercise.getTitle());
		}else {
			holder.title.setText(exercise.getRepeats() + " " + exercise.getTitle());
		}
		// Checked after the text is set so that it overrides either format; getTitle must not
		// return null here.
		if (exercise.getTitle().equals("Rest Day")){
			holder.title.setText(exercise.getTitle());
		}

		return convertView;
	}

	class ViewHolder {
		TextView title;
	}

}
