/*
 * Shows the stored user's profile: full name, an avatar in both a plain and a circular image view,
 * and a list of completed exercises, all read through DatabaseHelper. A null first name, last name
 * or bio is replaced with an empty string on the user object, so the name never shows "null". The
 * edit menu item and a tap on the circle photo both open EditProfileActivity with the user under
 * REQUEST_EDIT; the photo tap also sets showDialog. On an OK result, returned data carries a new
 * avatar path to load; with no data, the user is reloaded from the database and the name is
 * refreshed.
 */
package com.lannera.challenges.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.EditProfileActivity;
import com.lannera.challenges.adapters.ProfileExerciseAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.helperclasses.CircleImageView;

import java.util.List;

public class ProfileMain extends Fragment{

	public ProfileMain(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.profile_main, container, false);
		
		// Needed so that onCreateOptionsMenu is called and the edit item appears.
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.profile);
		
		this.dbHelper = DatabaseHelper.getInstance(this.getActivity());
		this.user = dbHelper.getUser();
		String firstName = this.user.getFirstname();
		String lastName = this.user.getLastname();
		String bio = this.user.getBio();
		
		// The user object itself is updated, not just these locals, so the User sent to
		// EditProfileActivity also carries empty strings instead of nulls.
		firstName = firstName == null ? "" : firstName;
		lastName = lastName == null ? "" : lastName;
		bio = bio == null ? "" : bio;
		
		this.user.setFirstname(firstName);
		this.user.setLastname(lastName);
		this.user.setBio(bio);
		
		// Get the exercises....
		this.exercises = this.dbHelper.getCompletedExercises();
		
		this.name = (TextView) rootView.findViewById(R.id.profileMainName);
		this.photo = (ImageView) rootView.findViewById(R.id.profileMainPhoto);
		this.circlePhoto = (CircleImageView) rootView.findViewById(R.id.profileMainCirclePhoto);
		
		// The avatar is loaded only when an image URL is stored; otherwise both views keep their
		// layout defaults.
		if (!TextUtils.isEmpty(this.user.getImage_url()))
			updateAvatar(this.user.getImage_url());
		
		updateUser();
		
		this.circlePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), EditProfileActivity.class);
				intent.putExtra("showDialog", true);
	            // user is read at tap time, so it reflects any reload done in onActivityResult.
	            intent.putExtra("user", user);
				startActivityForResult(intent, REQUEST_EDIT);
				getActivity().overridePendingTransition( R.anim.pull_in_from_right,R.anim.no_anim);
			}
		});
		
		this.stepList = (ListView) rootView.findViewById(R.id.listViewCompleted);
		this.stepList.setAdapter(new ProfileExerciseAdapter(this.getActivity(),this.exercises));
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.edit, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		switch(item.getItemId())
		{
			case R.id.menu_edit:
				Intent intent = new Intent(getActivity(), EditProfileActivity.class);
				intent.putExtra("user", user);
				startActivityForResult(intent, REQUEST_EDIT);
				getActivity().overridePendingTransition( R.anim.pull_in_from_right,R.anim.no_anim);
				break;
				
			
		}
		// The superclass call runs for every item, including menu_edit, and its result is returned
		// rather than true.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_EDIT:
            // Only OK results are handled, so a cancelled edit leaves the screen unchanged.
            if (resultCode == EditProfileActivity.RESULT_OK) {
            	
            	// With data, only the avatar is refreshed. Without data, the user is reloaded and
            	// only the name is refreshed.
            	if (data != null)
            		updateAvatar(data.getStringExtra("avatarPath"));
            	else{
            		
            		this.user = dbHelper.getUser();
            		updateUser();
            		
            	}
            }
            break;
        }
    }
	
	private void updateAvatar(String path)
	{
		AQuery aq = new AQuery(getActivity());
		// AQuery arguments: memory cache off, file cache on, target width 500 for the large photo
		// and 200 for the circle, and 0 for no fallback image.
		aq.id(photo).image(path, false, true, 500, 0);
		aq.id(circlePhoto).image(path, false, true, 200, 0);
		// This caches the user's stored image URL, which is not necessarily the path just loaded
		// when this is called from onActivityResult.
		aq.cache(user.getImage_url(), 100000);
	}
	
	private void updateUser()
	{
		this.name.setText(this.user.getFirstname() + " " + this.user.getLastname());
	}
	
	private ListView stepList;
	private DatabaseHelper dbHelper;
	private List<ExerciseListItem> exercises;
	private CircleImageView circlePhoto;
	private ImageView photo;
	TextView name;
	private User user;
	/**
	 * Shared by both edit launches and matched in onActivityResult. 8522 fits within the lower 16
	 * bits that support fragments allow for request codes.
	 */
	private static final short REQUEST_EDIT = 8522;
}
