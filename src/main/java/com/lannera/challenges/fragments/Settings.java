/*
 * Builds the settings screen, with entries for reminders, logout and clearing all data, plus a
 * toggle for push notifications. Clicks on the three entries go through one shared listener, and
 * logout and clear-data each ask for confirmation in an AlertDialog first. Clearing data runs
 * through ConnectionClient behind a non-cancelable progress dialog and, on success, ends in
 * logout. logout resets the login flag, closes the Facebook session, clears the local tables and
 * returns to MainActivity. Hiding the progress dialog can be put off while the fragment is paused,
 * using flags that onPause and onResume update; mContext is set in onCreate, which runs before
 * onCreateView uses it.
 */
package com.lannera.challenges.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.RemindersActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.helperclasses.Utility;
import com.lannera.challenges.sync.ConnectionClient;
import com.parse.GcmBroadcastReceiver;
import com.parse.ParseBroadcastReceiver;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.sromku.simple.fb.SimpleFacebook;

public class Settings extends Fragment implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = Settings.class.getName();
	private Button clearDataButton;
	private ToggleButton notificationsButton;
	private RelativeLayout remindersLayout;
	private RelativeLayout logoutLayout;
	private Context mContext;
	/**
	 * Created on first use and reused by later clear-data attempts.
	 */
	private ProgressFragment progressDialog;
	/**
	 * Set when hiding the progress dialog had to wait; onResume checks it.
	 */
	private boolean hideProgressbar = false;
	/**
	 * True from showing the progress dialog until dismissing it.
	 */
	private boolean isShowing = false;
	/**
	 * True while the fragment is paused, during which dismissing the dialog is put off.
	 */
	private boolean onPause = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.settings, container, false);
		((Activity) mContext).setTitle(R.string.settings);
		
		remindersLayout = (RelativeLayout) rootView.findViewById(R.id.remindersLayout);
		logoutLayout = (RelativeLayout) rootView.findViewById(R.id.logoutLayout);
		clearDataButton = (Button) rootView.findViewById(R.id.ButtonClearData);
		clearDataButton.setOnClickListener(listener);
		remindersLayout.setOnClickListener(listener);
		logoutLayout.setOnClickListener(listener);
		
		notificationsButton = (ToggleButton) rootView.findViewById(R.id.ToggleButtonNotifications);
		
		//read in saved shared preference for Parse push subscribe
		SharedPreferences prefs = mContext.getSharedPreferences("Thirty_Day_Fitness_Prefs", Context.MODE_PRIVATE);
		// Push notifications count as on until the user has switched them off once.
		boolean pushSubscribed = prefs.getBoolean("subscribe_push", true);
		notificationsButton.setChecked(pushSubscribed);
		// The listener is attached after setChecked, so restoring the saved state does not re-run
		// the receiver and subscription changes.
		notificationsButton.setOnCheckedChangeListener(this);
		
		// On a tablet the reminders list is embedded in this screen through the child fragment
		// manager, instead of opening as its own activity.
		if (Utility.isTablet(mContext)){
			FragmentManager fragmentManager = getChildFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.settingsContainer, new RemindersFragment())
			.commit();
		}
		
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	/**
	 * One listener serves all three clickable views, which it tells apart by view id.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			switch (v.getId()) {
			case R.id.remindersLayout:
				// On a tablet a click here does nothing, because the reminders list is already
				// shown beside the settings.
				if (!Utility.isTablet(getActivity())){
					Intent intent = new Intent(getActivity(), RemindersActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.no_anim);
				}
				break;
			case R.id.logoutLayout:
				doLogoutCheck();
				break;
			case R.id.ButtonClearData:
				clearAllDataDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Make user confirm log out
	 */
	public void doLogoutCheck() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.logout_confirm_title).setTitle(R.string.logout);

		builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				logout();
			}
		});

		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Make user confirm clearing all data
	 */
	public void clearAllDataDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.are_you_sure_you_want_to_completely_delete_your_challenges_achievements).setTitle(R.string.clear_all_data);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				clearAllData();
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void clearAllData() {
		
		// The dialog is shown before the request so it covers the whole call, and both result
		// callbacks hide it again.
		showProgressBar();
		
		//create a connection client to clear data
		ConnectionClient client = new ConnectionClient(getActivity());
		client.setListener(new ConnectionClient.ConnectionClientListener(){

			@Override
			public void onComplete() {
			}

			@Override
			public void loggedIn() {
			}

			@Override
			public void errorMessageRecieved(String errorMessage) {
				hideProgressBar();
				Log.e(TAG, errorMessage);
				Toast.makeText(mContext, R.string.was_problem_with_connection_try_again_later,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess() {
				hideProgressBar();
				// A successful server-side clear ends with a full logout, which also clears the
				// local tables. Both callbacks use mContext, as they may run after the screen was
				// rotated and this fragment detached.
				logout();
			}
			
		});
		client.clearAllData();
	}
	
	/**
	 * Shows the progress dialog.
	 */
	private void showProgressBar(){
		//setup progress bar
		if (progressDialog == null){
			progressDialog = new ProgressFragment();
			progressDialog.setCancelable(false);
		}
		
		//don't show multiple progress dialogs at once!
		if (!progressDialog.isVisible()){
			hideProgressbar = false;
			isShowing = true;
			progressDialog.show(getActivity().getSupportFragmentManager(), "");
		}
	}
	
	/**
	 * Attempts to hide the progress bar if it is currently showing.
	 * If not possible, flags it to be hidden in onResume().
	 */
	private void hideProgressBar(){
		// The dialog is dismissed only when one was shown and the fragment is not paused;
		// otherwise the hide is only flagged. For example, a reply that arrives while the screen
		// is paused sets hideProgressbar, and onResume then calls this method again, which
		// dismisses the dialog.
		if (progressDialog != null && isShowing && !onPause){
			progressDialog.dismiss();
			isShowing = false;
			hideProgressbar = false;
		} else {
			hideProgressbar = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		onPause = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onPause = false;
		
		//hide progress bar if hiding it was deferred
		if (hideProgressbar){
			hideProgressBar();
		}
	}

	private void logout() {
		
		//clear log in prefs
		SharedPreferences settings = mContext.getSharedPreferences("Thirty_Day_Fitness_Prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("logged_in", false);
		editor.apply();

		//logout of Facebook
		SimpleFacebook simpleFacebook = SimpleFacebook.getInstance((Activity) mContext);
		// The Facebook session is closed only if the helper and a session both exist.
		if (simpleFacebook != null && simpleFacebook.getSession() != null){
			simpleFacebook.getSession().closeAndClearTokenInformation();
		}
		editor.putBoolean("logged_in", false).apply();

		//go to opening activity
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.startActivity(intent);
				
		//clear DB once the fb session has been invalidated
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
		dbHelper.clearTables();
		
		((Activity) mContext).finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		//manage Parse broadcast of push notification
		ComponentName parseReceiver = new ComponentName(mContext, ParseBroadcastReceiver.class);
		ComponentName parsePushReceiver = new ComponentName(mContext, GcmBroadcastReceiver.class);
		PackageManager pm = mContext.getPackageManager();
		
		// Checking the toggle enables both Parse receivers and subscribes in the background,
		// logging the result. Unchecking it disables both receivers, so push broadcasts no longer
		// reach them. DONT_KILL_APP keeps the running app alive while the component state changes.
		if (isChecked){
			
			pm.setComponentEnabledSetting(parseReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(parsePushReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			ParsePush.subscribeInBackground("", new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
				    if (e == null) {
				        Log.d("com.lannera.challenges", "successfully subscribed to the broadcast channel.");
				    } else {
				        Log.e("com.lannera.challenges", "failed to subscribe for push", e);
				    }					
				}
			});
		} else {
			
			pm.setComponentEnabledSetting(parseReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(parsePushReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		
		//save toggle state in shared prefs for reloading
		SharedPreferences prefs = getActivity().getSharedPreferences("Thirty_Day_Fitness_Prefs", Context.MODE_PRIVATE);
		// commit writes synchronously, so the new state is stored before this method returns and
		// onCreateView reads it on the next visit.
		prefs.edit().putBoolean("subscribe_push", isChecked).commit();
	}
}
