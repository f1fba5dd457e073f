/*
 * Hosts a ChallengeFragment that receives this activity's intent extras as arguments. It always
 * returns RESULT_OK with the caller's "position" extra echoed back, or -1 when that extra is
 * absent. setDay adds a "day" extra to that same result, and Back finishes with a slide-down
 * animation.
 */
package com.lannera.challenges.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lannera.challenges.R;
import com.lannera.challenges.fragments.ChallengeFragment;

public class WorkoutActivity extends FragmentActivity {
	private ChallengeFragment mFragment;
	Intent returnIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_workout);

		mFragment = new ChallengeFragment();
		mFragment.setArguments(getIntent().getExtras());

		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.workout_container, mFragment).commit();
		
		int position = getIntent().getIntExtra("position", -1);
		returnIntent = new Intent();
		returnIntent.putExtra("position", position);
		// The result is set up front so the caller receives it even when the user just presses
		// Back.
		setResult(RESULT_OK,returnIntent);
	}
	
	public void setDay(int day){
		returnIntent.putExtra("day", day);
		// Calls setResult again with the updated intent; the last call before finish decides what
		// the caller gets.
		setResult(RESULT_OK,returnIntent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_out_to_bottom);
	}
}
