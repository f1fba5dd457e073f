/*
 * Shows exercises as grid cells with a thumbnail, a title and a video duration, and keeps each
 * cell's child views in a ViewHolderGrid stored as the view tag. The thumbnail path is the image
 * URL with the part returned by Utility.getUrl removed. When online, Picasso loads that path
 * directly; when offline, it loads the path mapped through CachedImageUtils.getAssetString.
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
import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.helperclasses.Utility;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExerciseGridAdapter extends ArrayAdapter<Exercise> {

    List<Exercise> mList;
    Context context;

    public ExerciseGridAdapter(Context context, List<Exercise> exercises) {
        super(context, R.layout.exercise_list_item, exercises);
        mList = exercises;
        this.context = context;


    }

    /**
     * Holds the views of a grid item.
     */
    class ViewHolderGrid {
        ImageView thumbnail;
        TextView title;
        TextView duration;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderGrid viewHolder;
        // A new cell is inflated and its children looked up once; a recycled cell reuses the
        // holder in its tag, so every convertView passed in must have come from this adapter.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.exercise_grid_item, parent, false);
            viewHolder = new ViewHolderGrid();
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewExerciseListThumbnail);
            viewHolder.title = (TextView) convertView.findViewById(R.id.textViewExerciseListTitle);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.textViewExerciseListDuration);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ExerciseGridAdapter.ViewHolderGrid) convertView.getTag();
        }

        Exercise e = mList.get(position);
        // With a null entry, nothing is rebound, so a recycled cell keeps showing the exercise it
        // last held.
        if (e != null) {
            // String.replace removes every occurrence of the substring that getUrl returns, not
            // only a leading one.
            String imgSource = e.getImage_url().replace(Utility.getUrl(e.getImage_url()),"");
            if (NetworkUtils.isOnline(getContext())) {
                Picasso.with(getContext()).load(imgSource).into(viewHolder.thumbnail);
            } else {
                Picasso.with(getContext()).load(CachedImageUtils.getAssetString(imgSource)).into(viewHolder.thumbnail);
            }

            viewHolder.title.setText(e.getTitle());
            viewHolder.duration.setText(e.getVideo_duration());
        }

        return convertView;
    }
}
