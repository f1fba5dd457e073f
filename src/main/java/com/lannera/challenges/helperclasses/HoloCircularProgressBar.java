/*
 * Draws a circular progress ring: a light grey full circle, a coloured arc over it and a small dot
 * on the ring. Callers give the progress and the marker as shares of a full turn, and can set the
 * progress colour. Each setter stores its value and asks for a redraw. onDraw works out the ring's
 * square from the current view size on every pass, so it does not rely on layout callbacks.
 */
package com.lannera.challenges.helperclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as an arc of progress (0 to 1), with a marker dot at
 * markerProgress.
 */
public class HoloCircularProgressBar extends View {

	/************* Member variables *************/
	private float mProgress = 0f;
	private float mMarkerProgress = 0f;
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	/************* Member variables *************/

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both rings are 8dp wide; at density 2 that is 16 pixels.
		float stroke = 8 * getResources().getDisplayMetrics().density;
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(stroke);
		mBackgroundPaint.setColor(Color.LTGRAY);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(Color.BLACK);
		mMarkerPaint.setColor(Color.DKGRAY);
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setMarkerProgress(float markerProgress) {
		mMarkerProgress = markerProgress;
		invalidate();
	}

	public void setProgressColor(int color) {
		mProgressPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The square is shrunk by a whole stroke width on each side, and half a stroke lies
		// outside the square, so the ring keeps a half-stroke margin from the edge. For a 200x100
		// view with a 16px stroke, size is 68, left is 66 and top is 16.
		float inset = mProgressPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		mBounds.set(left, top, left + size, top + size);
		canvas.drawArc(mBounds, 0, 360, false, mBackgroundPaint);
		// Canvas angles run clockwise from three o'clock, so -90 starts the arc at the top; a
		// progress of 0.5 sweeps 180 degrees.
		canvas.drawArc(mBounds, -90, 360 * mProgress, false, mProgressPaint);
		// The marker sits on the ring at its share of a full turn, clockwise from the top.
		double angle = Math.toRadians(360 * mMarkerProgress - 90);
		// The dot's radius is half the stroke, so the dot is as wide as the ring. A marker of 0.25
		// gives angle 0 and puts the dot at three o'clock.
		float radius = size / 2f;
		canvas.drawCircle(mBounds.centerX() + (float) (radius * Math.cos(angle)),
				mBounds.centerY() + (float) (radius * Math.sin(angle)), inset / 2f, mMarkerPaint);
	}
}
