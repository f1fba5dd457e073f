/*
 * Shows exercises as list rows with a thumbnail, a title, a video duration and a play icon,
 * keeping a static ViewHolder in each row's tag so recycled rows skip the view lookups. The play
 * icon appears only when the exercise has a non-empty video duration. Tapping it opens the video
 * URL in any app that accepts video when a connection is available, and otherwise shows a toast.
 * Thumbnails are loaded through Picasso from the network when online and from
 * CachedImageUtils.getAssetString when offline.
 */
package com.lannera.challenges.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExerciseListAdapter extends ArrayAdapter<Exercise> {

    /**
     * The same list object is handed to the parent ArrayAdapter, so changes made through the
     * adapter's own methods are seen here too.
     */
    List<Exercise> mList;
    Context context;

    public ExerciseListAdapter(Context context, List<Exercise> exercises) {
        super(context, R.layout.exercise_list_item, exercises);
        mList = exercises;
        this.context = context;
    }

    /**
     * Holds the views of a list item.
     */
    static class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView duration;
        ImageView playIcon;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.exercise_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewExerciseListThumbnail);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.imageViewPlayImage);
            viewHolder.title = (TextView) convertView.findViewById(R.id.textViewExerciseListTitle);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.textViewExerciseListDuration);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Exercise e = mList.get(position);
        if (e != null) {
            // Declared final so the click listener created below can still read it after getView
            // returns.
            final String videoUrl = e.getVideo_url();
            // An empty duration is taken to mean there is no video; equals is called on the
            // duration, so a null one throws here.
            if (e.getVideo_duration().equals("")) {
                viewHolder.playIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.playIcon.setVisibility(View.VISIBLE);

                // Each call sets a new listener, replacing any left on a recycled row, so a tap
                // opens the video of the exercise the row currently shows.
                viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked when the icon is tapped, not when the row is
                        // drawn.
                        if (NetworkUtils.isOnline(context)) {
                            Intent tostart = new Intent(Intent.ACTION_VIEW);
                            tostart.setDataAndType(Uri.parse(videoUrl), "video/*");
                            context.startActivity(tostart);
                        } else {
                            Toast toast = Toast.makeText(context, "No internet connection available to play this video", Toast.LENGTH_LONG);
                            toast.show();
                        }


                    }
                });
            }

           // Concatenating with "" turns a null image URL into the string "null" rather than
           // passing null to Picasso.
           String imgSource = "" + e.getImage_url();

            if (NetworkUtils.isOnline(getContext())) {
                Picasso.with(getContext()).load(imgSource).into(viewHolder.thumbnail);
            } else {
                Picasso.with(getContext()).load(CachedImageUtils.getAssetString(imgSource)).into(viewHolder.thumbnail);
            }

            viewHolder.title.setText(e.getTitle());
            viewHolder.duration.setText(e.getVideo_duration() + "");
        }

        return convertView;
    }

}
