package com.lannera.challenges.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.database.DatabaseHelper;

/**
 * Hosts the four exercise tabs above a pager. Tab order in tabIds, pager position and categoryIds
 * index all refer to the same section, so reordering one means reordering all three.
 */
public class Exercises extends Fragment{

	private int selectedTab;
	private TextView armsLayout;
	private TextView coreLayout;
	private TextView legsLayout;
	private TextView strengthLayout;
	private ViewPager pager;
	private int tabIds[];
	private View rootView;

	public Exercises(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Kept in a field because setUpViews and selectTab look views up through it after this
		// method returns.
		rootView = inflater.inflate(R.layout.exercises, container, false);
		return rootView;
	}
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		DatabaseHelper.getInstance(getActivity());
		
		setUpViews();
    }
    
    /*
     * setUpViews()
     * Set up the basic views
     */
    private void setUpViews() {
    	getActivity().setTitle(R.string.exercises);
    	
    	// Get the view pager and set the Exercise Fragment Adapter...
    	this.pager = (ViewPager) this.rootView.findViewById(R.id.ExcersisesContentPager);
		
		// Page i shows category categoryIds[i], so this order must follow tabIds (Arms, Core,
		// Legs, Strength).
		int categoryIds[] = {6, 7, 8, 9};
		
		ExerciseFragmentAdapter adapter = new ExerciseFragmentAdapter(this.getChildFragmentManager(),categoryIds);
		// A limit equal to the page count keeps every category page alive, so switching tabs does
		// not rebuild them.
		this.pager.setOffscreenPageLimit(categoryIds.length);
		this.pager.setAdapter(adapter);
		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// tabIds is filled further down in setUpViews. The pager position is used directly
				// as the index, so it must stay below tabIds.length.
				selectTab(tabIds[position]);
			}
			
		});
		
		// First selected tab is Arms (id=1)...
		this.selectedTab = 1;
		
		// Array of ids for the tab layouts to easily loop through them...
		tabIds = new int[4];
		
		this.armsLayout = (TextView) this.rootView.findViewById(R.id.LinearLayoutArms);
		this.coreLayout = (TextView) this.rootView.findViewById(R.id.LinearLayoutCore);
		this.legsLayout = (TextView) this.rootView.findViewById(R.id.LinearLayoutLegs);
		this.strengthLayout = (TextView) this.rootView.findViewById(R.id.LinearLayoutStrength);
		
		this.armsLayout.setOnClickListener(listener);
		tabIds[0] = R.id.LinearLayoutArms; 
		this.coreLayout.setOnClickListener(listener);
		tabIds[1] = R.id.LinearLayoutCore; 
		this.legsLayout.setOnClickListener(listener);
		tabIds[2] = R.id.LinearLayoutLegs; 
		this.strengthLayout.setOnClickListener(listener);
		tabIds[3] = R.id.LinearLayoutStrength; 
		
		// Default selected tab is the first tab which is the Arms section...
		this.selectTab(this.tabIds[0]);
    }
	
	/*
	 * selectTab(int id)
	 * Highlight the tab which has been selected
	 */
	public void selectTab(int id){
		
		// Get the pink color for the current section and the green for default...
		int pinkColor = this.getActivity().getResources().getColor(R.color.pink);
		int greenColor = this.getActivity().getResources().getColor(R.color.green_header);
		
		// Iterate over all of the ids in the array...
		for (int i : this.tabIds){
			
			// Get the tab view that corresponds to the id....
			View v = this.rootView.findViewById(i);
			
			// If we get a match, then set it to the current section color, otherwise
			// set it back to the default (green)...
			if (i == id){
				v.setBackgroundColor(pinkColor);
			}else{
				v.setBackgroundColor(greenColor);
			}
		}
		
		// Update the current selected tab field...
		switch (id){
			case R.id.LinearLayoutArms:
				this.selectedTab = 1;
				break;
			case R.id.LinearLayoutCore:
				this.selectedTab = 2;
				break;
			case R.id.LinearLayoutLegs:
				this.selectedTab = 3;
				break;
			case R.id.LinearLayoutStrength:
				this.selectedTab = 4;
				break;
		}
		
		// selectedTab is 1-based and pager positions are 0-based, so Legs (3) shows page 2. An
		// unknown id leaves selectedTab, and so the page, unchanged. Passing false skips the
		// scroll animation.
		this.pager.setCurrentItem((this.selectedTab - 1), false);
	}
	
	/*
	 * OnClickListener listener
	 * Implemented to handle clicks of the buttons..
	 */
	public View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			
			// Only the four tab views trigger a change; any other id is ignored.
			switch (id){
				case R.id.LinearLayoutArms:
				case R.id.LinearLayoutCore:
				case R.id.LinearLayoutLegs:
				case R.id.LinearLayoutStrength:
					selectTab(id);
					break;
			}
		}
	};
	
	/**
	 * Creates one ExercisesContent per category id, passing the id in the arguments under
	 * CATEGORY.
	 */
	class ExerciseFragmentAdapter extends FragmentPagerAdapter {

		int category[];

		public ExerciseFragmentAdapter(FragmentManager fm, int category[]) {
			super(fm);
			this.category = category;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = new ExercisesContent();
			Bundle b = new Bundle();
			// position stays below category.length because getCount bounds it.
			b.putInt(CATEGORY, this.category[position]);
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public int getCount() {
			return this.category.length;
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // Tells the pager that no existing page keeps its position, so every page is rebuilt
		    // whenever the adapter reports a data change.
		    return POSITION_NONE;
		}
	}
	
	public static final String CATEGORY = "category";
}
