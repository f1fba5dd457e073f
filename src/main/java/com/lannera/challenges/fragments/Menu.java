/*
 * Side menu fragment with five entries that reports taps to its host activity and highlights the
 * tapped entry. The host must implement MenuCallbacks, which is enforced in onAttach. Each tap
 * passes a fixed position from 0 to 4 to onMenuItemSelected, then gives that entry its selected
 * icon and overlay background and resets the other four to unselected icons with no background.
 * The dashboard starts out selected. It extends the platform android.app.Fragment rather than the
 * support Fragment used by the other fragments here, so it is attached through the platform
 * fragment manager.
 */
package com.lannera.challenges.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannera.challenges.R;

public class Menu extends Fragment{
	
	/**
	 * Contract for the host activity. pos is the menu index: 0 dashboard, 1 challenges, 2
	 * exercises, 3 profile, 4 settings.
	 */
	public interface MenuCallbacks{
		public void onMenuItemSelected(int pos);
	}
	
	/**
	 * Set in onAttach from the host activity. onAttach runs before onCreateView, so this is in
	 * place before any click can arrive.
	 */
	MenuCallbacks listener;
	
	private LinearLayout dashLayout;
	private LinearLayout challengesLayout;
	private LinearLayout exercisesLayout;
	private LinearLayout profileLayout;
	private LinearLayout settingsLayout;
	
	private ImageView dashImage;
	private ImageView challengesImage;
	private ImageView exercisesImage;
	private ImageView profileImage;
	private ImageView settingsImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
		
		this.dashLayout = (LinearLayout) rootView.findViewById(R.id.layoutDashboard);
		this.challengesLayout = (LinearLayout) rootView.findViewById(R.id.layoutChallenges);
		this.exercisesLayout = (LinearLayout) rootView.findViewById(R.id.layoutExercises);
		this.profileLayout = (LinearLayout) rootView.findViewById(R.id.layoutProfile);
		this.settingsLayout = (LinearLayout) rootView.findViewById(R.id.layoutSettings);
		
		this.dashImage = (ImageView) rootView.findViewById(R.id.ImageViewDashboard);
		this.challengesImage = (ImageView) rootView.findViewById(R.id.ImageViewChallenges);
		this.exercisesImage = (ImageView) rootView.findViewById(R.id.ImageViewExercises);
		this.profileImage = (ImageView) rootView.findViewById(R.id.ImageViewProfile);
		this.settingsImage = (ImageView) rootView.findViewById(R.id.ImageViewSettings);
		
		this.dashLayout.setOnClickListener(this.clickListener);
		this.challengesLayout.setOnClickListener(this.clickListener);
		this.exercisesLayout.setOnClickListener(this.clickListener);
		this.profileLayout.setOnClickListener(this.clickListener);
		this.settingsLayout.setOnClickListener(this.clickListener);
		
		// The initial highlight matches position 0, but the listener is not called here, so the
		// host decides its own first screen.
		this.setDashSelected();
		this.setChallengesUnselected();
		this.setExercisesUnselected();
		this.setProfileUnselected();
		this.setSettingsUnselected();
		
		return rootView;
	}
	
	/*
	 * OnClickListener clickListener
	 * Handles the clicks of each of the Linear Layouts
	 */
	public View.OnClickListener clickListener = new View.OnClickListener(){
		// The host is notified first, then the highlight changes. Each case selects one entry and
		// unselects the other four, so exactly one entry is highlighted. Views with any other id
		// fall through, and nothing happens.
		@Override
		public void onClick(View v){
			switch (v.getId()){
				case R.id.layoutDashboard:			
					listener.onMenuItemSelected(0);
					setDashSelected();
					setChallengesUnselected();
					setExercisesUnselected();
					setProfileUnselected();
					setSettingsUnselected();
					break;
				case R.id.layoutChallenges:
					listener.onMenuItemSelected(1);
					setChallengesSelected();
					setDashUnselected();
					setExercisesUnselected();
					setProfileUnselected();
					setSettingsUnselected();
					break;
				case R.id.layoutExercises:
					listener.onMenuItemSelected(2);
					setExercisesSelected();
					setChallengesUnselected();
					setDashUnselected();
					setProfileUnselected();
					setSettingsUnselected();
					break;
				case R.id.layoutProfile:
					listener.onMenuItemSelected(3);
					setProfileSelected();
					setDashUnselected();
					setChallengesUnselected();
					setExercisesUnselected();
					setSettingsUnselected();
					break;
				case R.id.layoutSettings:
					listener.onMenuItemSelected(4);
					setSettingsSelected();
					setDashUnselected();
					setChallengesUnselected();
					setExercisesUnselected();
					setProfileUnselected();
					break;
			}
		}
	};
	
	/*
	 * setDashSelected()
	 */
	public void setDashSelected(){
		// The selected look is an icon swap plus the shared menu_selected_overlay drawable as
		// background; each unselected setter swaps back the icon and clears the background with
		// null.
		this.dashImage.setImageResource(R.drawable.menu_dash_selected_icon);
		this.dashLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selected_overlay));
	}
	
	/*
	 * setDashUnselected()
	 */
	public void setDashUnselected(){
		this.dashImage.setImageResource(R.drawable.menu_dash_unselected_icon);
		this.dashLayout.setBackgroundDrawable(null);
	}
	
	/*
	 * setChallengesSelected()
	 */
	public void setChallengesSelected(){
		this.challengesImage.setImageResource(R.drawable.menu_challenges_selected_icon);
		this.challengesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selected_overlay));
	}
	
	/*
	 * setChallengesUnselected()
	 */
	public void setChallengesUnselected(){
		this.challengesImage.setImageResource(R.drawable.menu_challenges_unselected_icon);
		this.challengesLayout.setBackgroundDrawable(null);
	}
	
	/*
	 * setExercisesSelected()
	 */
	public void setExercisesSelected(){
		this.exercisesImage.setImageResource(R.drawable.menu_exercises_selected_icon);
		this.exercisesLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selected_overlay));
	}
	
	/*
	 * setExercisesUnselected()
	 */
	public void setExercisesUnselected(){
		this.exercisesImage.setImageResource(R.drawable.menu_exercises_unselected_icon);
		this.exercisesLayout.setBackgroundDrawable(null);
	}
	
	/*
	 * setProfileSelected()
	 */
	public void setProfileSelected(){
		this.profileImage.setImageResource(R.drawable.menu_profile_selected_icon);
		this.profileLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selected_overlay));
	}
	
	/*
	 * setProfileUnselected()
	 */
	public void setProfileUnselected(){
		this.profileImage.setImageResource(R.drawable.menu_profile_unselected_icon);
		this.profileLayout.setBackgroundDrawable(null);
	}
	
	/*
	 * setSettingsSelected()
	 */
	public void setSettingsSelected(){
		this.settingsImage.setImageResource(R.drawable.menu_settings_selected_icon);
		this.settingsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selected_overlay));
	}
	
	/*
	 * setSettingsUnselected()
	 */
	public void setSettingsUnselected(){
		this.settingsImage.setImageResource(R.drawable.menu_settings_unselected_icon);
		this.settingsLayout.setBackgroundDrawable(null);
	}
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// The cast checks the contract at attach time. A host that lacks MenuCallbacks fails here
		// with a message naming the activity, rather than on the first tap.
		try {
			this.listener = (MenuCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MenuCallbacks");
		}
	}
}
