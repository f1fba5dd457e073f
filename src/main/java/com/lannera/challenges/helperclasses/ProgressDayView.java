/*
 * Shows a day number inside a circular progress ring: init inflates progress_day into this frame
 * and caches its text view and HoloCircularProgressBar, then setDay writes the number and fills
 * the ring as a share of 30 days. Only the two-argument constructor applies the styled text size
 * and progress colour, and in edit mode init never runs, so both cached views stay null there.
 */
package com.lannera.challenges.helperclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannera.challenges.R;

public class ProgressDayView extends FrameLayout {
	private TextView mDay;
	private HoloCircularProgressBar mHoloCircularProgressBar;
	/**
	 * setDay divides by this, so day 15 gives progress 0.5 and day 30 gives 1.0, while days above
	 * 30 pass a value above 1.0.
	 */
	private static final float MAX_DAYS = 30;


	public ProgressDayView(Context aContext, AttributeSet aAttrs, int defaultStyle) {
		super(aContext, aAttrs, defaultStyle);        
	
		if(!isInEditMode())
			init();
	}

	public ProgressDayView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);        
		
		if(!isInEditMode())
			init();
		
		final TypedArray a = getContext().obtainStyledAttributes(aAttrs,R.styleable.ProgressDayView, 0, 0);
		if(!isInEditMode()){
		    // The text size is 0 px when day_text_size is not set.
		    this.getDayTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(
		            R.styleable.ProgressDayView_day_text_size, 0));
		    this.mHoloCircularProgressBar.setProgressColor(a.getColor(
		            R.styleable.ProgressDayView_progress_color, Color.BLACK));
		    a.recycle();
		}
	}

	public ProgressDayView(Context aContext) {
		super(aContext);
		if(!isInEditMode())
			init();
	}

	public void init() {
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.progress_day, this, true);
		mDay = (TextView) findViewById(R.id.progressDayText);
		mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.progressDayholoCircularProgressBar);
	}

	public HoloCircularProgressBar getHoloCircularProgressBar() {
		return mHoloCircularProgressBar;
	}

	public TextView getDayTextView(){
		return mDay;
	}

	public void setDay(int aDay) {
		mDay.setText(String.valueOf(aDay));
		mHoloCircularProgressBar.setProgress((float)aDay/MAX_DAYS);
	}
}
