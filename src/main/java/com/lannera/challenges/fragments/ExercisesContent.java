/*
 * Shows one exercise category as a page inside the parent exercises pager. It reads the category
 * number from its arguments, loads every exercise through DatabaseHelper, keeps those whose
 * category id list contains that number, and from that subset keeps the ones marked featured. The
 * category list feeds a grid on tablets or a list on phones, while the featured subset feeds a
 * nested ViewPager bound to a CirclePageIndicator. Tapping an exercise in either view packs its
 * id, title, video and image fields into a bundle under this class's public keys and opens the
 * demo activity.
 */
package com.lannera.challenges.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.lannera.challenges.R;
import com.lannera.challenges.activities.ExerciseDemo;
import com.lannera.challenges.adapters.ExerciseFragmentAdapter;
import com.lannera.challenges.adapters.ExerciseGridAdapter;
import com.lannera.challenges.adapters.ExerciseListAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Exercise;
import com.lannera.challenges.helperclasses.Utility;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

public class ExercisesContent extends Fragment{

	public ExercisesContent(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		this.rootView = inflater.inflate(R.layout.exercises_content, container, false);
		// Kept as a field because the click listener later builds its demo intent from this
		// context.
		this.context = getActivity();

		// Get the database instance...
		this.dbHelper = DatabaseHelper.getInstance(this.context);
		
		// Get all of the arguments...
		this.category = getArguments().getInt(Exercises.CATEGORY);
		
		// Get all of the exercises from the database...
		this.exercises = dbHelper.getAllExercises();
		
		// Get the exercises for this category....
		this.listExercises = getExercisesByCategory(exercises);
		// Get the featured list....
		this.featuredExercises = getFeaturedExercises(listExercises);
		
		  // Instantiate a ViewPager and a PagerAdapter.
        this.pager = (ViewPager) this.rootView.findViewById(R.id.pager);
        
        // Only one of grid or list is set up, so the other field stays null. Both use the same
        // click listener, which reads the tapped item back through whichever adapter view fired
        // it.
        if (Utility.isTablet(this.getActivity())){
        	// We are dealing with a tablet...
        	// Set the grid adapter....
			this.grid = (GridView) this.rootView.findViewById(R.id.exerciseContentExercises);
			this.grid.setAdapter(new ExerciseGridAdapter(this.context, this.listExercises));
			this.grid.setOnItemClickListener(this.itemClickListener);
        }else{
        	// We are dealing with a smartphone...
        	// Set the list adapter....
			this.list = (ListView) this.rootView.findViewById(R.id.listViewExercises);
			this.list.setAdapter(new ExerciseListAdapter(this.context, this.listExercises));
			this.list.setOnItemClickListener(this.itemClickListener);
        }

		// The child fragment manager is used because this fragment is itself a page of the parent
		// Exercises pager, so its featured pages are nested inside it.
		this.pagerAdapter = new ExerciseFragmentAdapter(this.getChildFragmentManager(), this.featuredExercises);
        this.pager.setAdapter(this.pagerAdapter);
        
     // Bind the page indicator to the pager
        titleIndicator = (CirclePageIndicator) this.rootView.findViewById(R.id.indicator);
        // ViewPagerIndicator's setViewPager needs the pager to already have an adapter, so this
        // must follow setAdapter.
        titleIndicator.setViewPager(this.pager);
		
		return this.rootView;
	}
	
	/*
	 * getExercisesByCategory(ArrayList<Exercise> exercise)
	 * Get the exercises which belong to this category...
	 */
	private ArrayList<Exercise> getExercisesByCategory(ArrayList<Exercise> exercises){
		// Results keep the database order, and an empty input gives an empty list.
		ArrayList<Exercise> ex = new ArrayList<Exercise>();
		
		for (int i=0; i<exercises.size(); i++){
			String[] categories = exercises.get(i).getCategory_ids();
			
			// Category ids are stored as strings, so the int category is converted before
			// matching. The match is against whole elements: category 7 matches ids {"3","7"} but
			// not {"17"}.
			if (Arrays.asList(categories).contains(String.valueOf(this.category))){
				ex.add(exercises.get(i));
			}
		}
		
		return ex;
	}
	
	/*
	 * getFeaturedExercises(ArrayList<Exercise> exercises)
	 * Get the exercises which are featured....
	 */
	private ArrayList<Exercise> getFeaturedExercises(ArrayList<Exercise> exercises){
		ArrayList<Exercise> ex = new ArrayList<Exercise>();
		
		for (int i=0; i<exercises.size(); i++){
			String featured = exercises.get(i).getFeatured();
			
			// Only the exact string "1" counts as featured, so values such as "0" or "true" are
			// skipped. The null check comes first so that equals is never called on null.
			if ((featured != null) && (featured.equals("1"))){
				ex.add(exercises.get(i));
			}
		}
		
		return ex;
	}

	/*
	 * OnItemClickListener itemClickListener
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		// The item is fetched with parent.getItemAtPosition and cast to Exercise, which lets one
		// listener serve both the grid and the list adapters. The exercise id is stored as a
		// string and parsed to an int, so a non-numeric id throws NumberFormatException.
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			
			// Get the exercise...
			Exercise exercise = (Exercise) parent.getItemAtPosition(position);
			
			// Get the information related to the exercise.....
			int id = Integer.parseInt((exercise.getId()));
			String title = exercise.getTitle();
			String video_url = exercise.getVideo_url();
			String video_duration = exercise.getVideo_duration();
			String image_src = exercise.getImage_url();
			
			// Start the exercise demo page....
			
			Intent i = new Intent(ExercisesContent.this.context, ExerciseDemo.class);
			// The extras use the public static keys declared below; FeaturedExerciseFragment reads
			// TITLE, IMAGE_SRC and VIDEO_URL under the same keys.
			Bundle b = new Bundle();
			b.putInt(ID, id);
			b.putString(TITLE, title);
			b.putString(VIDEO_URL, video_url);
			b.putString(VIDEO_DURATION, video_duration);
			b.putString(IMAGE_SRC, image_src);
			i.putExtras(b);
			ExercisesContent.this.startActivity(i);
			// Called after startActivity so that the slide-in-from-right animation replaces the
			// default transition for this launch.
			ExercisesContent.this.getActivity().overridePendingTransition( R.anim.pull_in_from_right,R.anim.no_anim );
		}
	};
	
	private View rootView;
	private Context context;
	private DatabaseHelper dbHelper;
	private GridView grid;
	private ListView list;
	/**
	 * exercises holds every row from the database, and listExercises is the category subset shown
	 * in the grid or list.
	 */
	private ArrayList<Exercise> exercises = new ArrayList<Exercise>();
	private ArrayList<Exercise> listExercises = new ArrayList<Exercise>();
	/**
	 * Category number passed in by the parent pager adapter under Exercises.CATEGORY.
	 */
	private int category;
	
	public static String ID = "id";
	public static String TITLE = "title";
	public static String IMAGE_SRC = "image_src";
	public static String VIDEO_URL = "video_url";
	public static String VIDEO_DURATION = "video_duration";
	
	/**
	 * Further subset of listExercises whose featured field is "1"; it is the data source for the
	 * nested pager.
	 */
	private ArrayList<Exercise> featuredExercises = new ArrayList<Exercise>();
	
	private ViewPager pager;
	private ExerciseFragmentAdapter pagerAdapter;
	private CirclePageIndicator titleIndicator;
}
