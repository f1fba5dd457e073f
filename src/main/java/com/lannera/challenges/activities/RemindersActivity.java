/*
 * Hosts a RemindersFragment in reminders_container and gives it the first chance to handle Back.
 * Only when the fragment reports it did not handle the press does the activity finish with a
 * slide-out animation.
 */
package com.lannera.challenges.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lannera.challenges.R;
import com.lannera.challenges.fragments.RemindersFragment;

public class RemindersActivity extends FragmentActivity {

	private RemindersFragment remindersFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reminders);
		setTitle(R.string.my_reminders_caps);
		remindersFragment = new RemindersFragment();

		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
				.replace(R.id.reminders_container, remindersFragment).commit();

	}

	@Override
	public void onBackPressed() {
		boolean isBackPressHandled = remindersFragment.onBackPressed();
		if (!isBackPressHandled) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.push_out_to_right);
		}
	}
}
