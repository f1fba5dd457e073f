/*
 * Both buttons share one listener that opens the matching screen on top of this one with the
 * pull_in_from_right animation.
 */
package com.lannera.challenges.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannera.challenges.R;

/**
 * Welcome screen for a user who is not logged in: leads to Login and Register.
 */
public class Splash extends FragmentActivity {

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than the login button opens Register.
			Class<?> next = v.getId() == R.id.splashLogin ? Login.class : Register.class;
			startActivity(new Intent(Splash.this, next));
			// Called after startActivity so it applies to this transition: pull_in_from_right on
			// the new screen, nothing on this one.
			overridePendingTransition(R.anim.pull_in_from_right, R.anim.no_anim);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		findViewById(R.id.splashLogin).setOnClickListener(clickListener);
		findViewById(R.id.splashRegister).setOnClickListener(clickListener);
	}
}
