/*
 * Shows a five-page swipeable tutorial with a circle indicator, and reveals the confirm button
 * only on the last page. Tapping that button records in shared preferences that the tutorial has
 * been seen, then closes the screen. Each page is a TutorialFragment that receives its index
 * through the SLIDE_NO argument.
 */
package com.lannera.challenges.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.lannera.challenges.R;
import com.lannera.challenges.fragments.TutorialFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends FragmentActivity {
	
	/**
	 * Argument key under which each TutorialFragment receives its zero-based page index.
	 */
	public static final String SLIDE_NO = "slide_number";
	
	private TutorialFragmentAdapter adapter;
	private ViewPager pager;
	private Button gotItButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tutorial);
		
		adapter = new TutorialFragmentAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.tutorialPager);
		pager.setAdapter(adapter);
		CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		// Registered on the indicator, which was attached to the pager just above.
		titleIndicator.setOnPageChangeListener(listener);
		gotItButton = (Button)findViewById(R.id.button1);
		gotItButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 SharedPreferences settings = getSharedPreferences("Thirty_Day_Fitness_Prefs", MODE_PRIVATE); 
				 SharedPreferences.Editor editor = settings.edit();
				 // Setting first_run_new to false in Thirty_Day_Fitness_Prefs marks the tutorial
				 // as seen; apply writes the change asynchronously.
				 editor.putBoolean("first_run_new", false); 
				 editor.apply();
				
				finish();
			}
		});
		
	}
	
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Positions run from 0 to 4 because getCount returns 5, so only position 4, the final
			// page, shows the button.
			if(position>3)
				gotItButton.setVisibility(View.VISIBLE);
			else
				gotItButton.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
			
		}
	};
	
	class TutorialFragmentAdapter extends FragmentPagerAdapter{
		
		public TutorialFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fr = new TutorialFragment();
			Bundle b = new Bundle();
			b.putInt(SLIDE_NO, position);
			fr.setArguments(b);
			return fr;
		}
		
		@Override
		public int getCount() {
			return 5;
		}
	}

}
