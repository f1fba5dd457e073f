/*
 * Shows an array of steps as rows, each with a badge for the step number and a text for the step
 * content, and reuses row views through a ViewHolder kept in the tag.
 */
package com.lannera.challenges.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.Step;

public class StepByStepListAdapter extends ArrayAdapter<Step> {
    
    public StepByStepListAdapter(Context context, int textViewResourceId, Step[] steps) {
        super(context, textViewResourceId, steps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // getContext is cast to Activity, so the adapter must be built with an Activity
            // context.
            final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(R.layout.step_by_step_list_item, parent, false);
            final ViewHolder h = new ViewHolder();
            h.text = (TextView) rowView.findViewById(R.id.textViewStepByStepListContent);
            h.id = (TextView) rowView.findViewById(R.id.textViewExerciseBadge);
            rowView.setTag(h);
        }
        // Reading the holder from the tag works for new rows as well, because the branch above
        // stores it before this line.
        final ViewHolder h = (ViewHolder) rowView.getTag();
        h.id.setText(getItem(position).getStepNo());
        h.text.setText(getItem(position).getText());
        return rowView;
    }
    
    /**
     * Holds the views of a step row.
     */
    class ViewHolder {
        TextView id;
        TextView text;
    }

}
