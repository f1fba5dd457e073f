/*
 * Renders a list of day numbers and colours each row by how it compares with the current day set
 * through setCurrentDay. Earlier days get the green background, and only their check image stays
 * visible. The current day gets the pink background with the check hidden. Later days keep the
 * layout's own background, with both the check and the today text hidden. Each call inflates a
 * fresh row, so the comparison is redone whenever a row is drawn.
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

public class DayAdapter extends ArrayAdapter<Integer> {
    int layoutResourceId;
    Context context;
    Integer data[] = null;
    /**
     * Stays 0 until setCurrentDay is called; with 0, every positive day falls into the later-day
     * branch.
     */
    private int currentDay;
    int pink;
    int green;

    public DayAdapter(Context context, int layoutResourceId,
                      Integer[] data, int day) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.green = context.getResources().getColor(R.color.green_list_background);
        this.pink = context.getResources().getColor(R.color.pink);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context is cast to Activity to reach its inflater, so the adapter must be built with
        // an Activity context.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
        TextView todayText = (TextView) row.findViewById(R.id.TextViewToday);
        TextView dayNumberCentre = (TextView) row.findViewById(R.id.TextViewDayNumberCentre);
        ImageView checkImage = (ImageView) row.findViewById(R.id.imageViewCheck);
        dayNumberCentre.setText(data[position].toString());
        // Auto-unboxing here throws if the entry at this position is null.
        int day = data[position];




        // For example, with currentDay 5, day 3 is done (green, number hidden), day 5 is today
        // (pink) and day 7 is upcoming.
        if (day < getCurrentDay()) {
            row.setBackgroundColor(green);
            todayText.setVisibility(View.INVISIBLE);
            dayNumberCentre.setVisibility(View.INVISIBLE);
        } else if (day == getCurrentDay()) {
            row.setBackgroundColor(pink);
            checkImage.setVisibility(View.INVISIBLE);
        } else {
            checkImage.setVisibility(View.INVISIBLE);
            todayText.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }
}
