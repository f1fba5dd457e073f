/*
 * Hosts the app's main screen. On creation it listens for local connectivity broadcasts, reports a
 * screen view and seeds the database on first run. It then builds the main layout, or hands off to
 * the splash screen when no login flag is stored. The content area swaps between five fragments
 * indexed 0 to 4: dashboard, challenges, exercises, profile and settings. Phones drive it through
 * a navigation drawer, tablets through image buttons plus a different options menu per section.
 * The field menuItem is the shared state: the show methods and the drawer callback write it, the
 * drawer-close handler and onCreateOptionsMenu read it, and onSaveInstanceState keeps it across
 * recreation.
 */
package com.lannera.challenges;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.lannera.challenges.activities.Splash;
import com.lannera.challenges.activities.TutorialActivity;
import com.lannera.challenges.alarm.UpdateAlarmManager;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.database.DatabaseUpgradeHelper;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.fragments.ChallengeMenu;
import com.lannera.challenges.fragments.DashBoard;
import com.lannera.challenges.fragments.Exercises;
import com.lannera.challenges.fragments.Menu;
import com.lannera.challenges.fragments.ProfileMain;
import com.lannera.challenges.fragments.ProgressFragment;
import com.lannera.challenges.fragments.Settings;
import com.lannera.challenges.helperclasses.SharedPreferencesHelper;
import com.lannera.challenges.helperclasses.Utility;
import com.lannera.challenges.inappbilling.PurchaseManager;
import com.lannera.challenges.util.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

/**
 * Implements the menu callback so the drawer list can report a choice, and the purchase callbacks
 * so the purchase state and price are written to the same preferences file that startup reads.
 */
public class MainActivity extends FragmentActivity implements Menu.MenuCallbacks, PurchaseManager.PurchaseManagerCallbacks{
	
	/************* Member variables *************/
	private DatabaseHelper 				dbHelper;
	private ActionBar 					actionBar;
	private ActionBarDrawerToggle 		mDrawerToggle;
	private DrawerLayout 				mDrawerLayout;
	private ProgressFragment 			progress;
	private SharedPreferences.Editor 	editor;
	private NotificationReceiver 		notificationReceiver;
	private IntentFilter 				mStatusIntentFilter;
	/**
	 * Index of the current section, from 0 for the dashboard to 4 for settings; it starts at 0,
	 * and onCreateOptionsMenu treats any other value as the dashboard.
	 */
	private int 						menuItem;
	private Context						mContext;
	private PurchaseManager 			mPurchaseManager;
	Long 					timestamp;
	/************* Member variables *************/
	
	/************* Request codes *************/
	private static final short REQUEST_ADD_CHALLENGE = 6543;
	/**
	 * Request codes matched in onActivityResult to decide what to do when a started activity
	 * returns.
	 */
	private static final short REQUEST_SHOW_TUTORIAL = 7332;
	/************* Request codes *************/
	
	/************* Shared prefs *************/
	public static final String PREFS_NAME = "Thirty_Day_Fitness_Prefs";
	/**
	 * Keys into the preferences file named by PREFS_NAME; FIRST_RUN, LOGGED_IN and TUTORIAL_SHOWN
	 * together choose the startup path in onCreate.
	 */
	public static final String FIRST_RUN  = "first_run_new";
	public static final String LOGGED_IN = "logged_in";
	public static final String TUTORIAL_SHOWN = "tutorial_shown";
	public static final String USER_NAME = "user_name";
	public static final String PASSWORD = "password";
	public static final String AUTH_TOKEN = "auth_token";
	public static final String CHALLENGE_COMPLETED = "challenge_completed";
	public static final String DAY_COMPLETED = "day_completed";
	public static final String LAST_UPDATE_TIMESTAMP = "installed_timestamp";
	/************* Shared prefs *************/
	
	/************* Booleans *************/
	private boolean loggedIn, firstRun, tutorialShown;
	/************* Booleans *************/
	
	/**
	 * The SharedPreferences object that contains the user's preferences,
	 * or the default values if this is the first time the app has been run.
	 */
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = MainActivity.this;
		
		// Created before anything can call showProgress, so the field is never null when a dialog
		// is requested.
		progress = new ProgressFragment();	
		
		// Listens only for the action that NetworkChangeReceiver sends locally; this registration
		// is paired with the unregister call in onDestroy.
		mStatusIntentFilter = new IntentFilter(
                NetworkChangeReceiver.BROADCAST_ACTION);
        notificationReceiver = new MainActivity.NotificationReceiver();
        LocalBroadcastManager.getInstance(this)
        .registerReceiver(notificationReceiver, mStatusIntentFilter);
        
        // Sends a screen view named "Main screen" through the application's tracker on every
        // creation, including each recreation after a configuration change.
        Tracker t = ((AppApplication) getApplication()).getTracker();
        t.setScreenName("Main screen");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        Fabric.with(this, new Crashlytics());
		
		dbHelper = DatabaseHelper.getInstance(mContext);
		prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		loggedIn = prefs.getBoolean(LOGGED_IN, false);
		// A missing key defaults to true, so a fresh install counts as a first run.
		firstRun = prefs.getBoolean(FIRST_RUN, true);
		tutorialShown = prefs.getBoolean(TUTORIAL_SHOWN, false);
		// The database is seeded and the version recorded before the flag is cleared, so if
		// seeding throws, the flag stays true and seeding is tried again on the next launch.
		if(firstRun) {
			dbHelper.loadVanillaDatabase(mContext);
			SharedPreferencesHelper.setCurrentVersionNumber(this);
			editor = prefs.edit();
			editor.putBoolean(FIRST_RUN, false).apply();
		}
		
		if(loggedIn) {
			// Migration runs before the main view is built, so the first fragment is committed
			// only after the old data has been moved.
			checkForOldDatabseAndMigrateIfNeeded();
			setMainView(savedInstanceState);
			// The tutorial opens on top of the main view, and its flag is written straight away
			// rather than on its result, so it appears once even if the user leaves it early.
			if(!tutorialShown) {
				Intent i = new Intent(mContext, TutorialActivity.class);
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivityForResult(i, REQUEST_SHOW_TUTORIAL);
		    	editor = prefs.edit();
				editor.putBoolean(TUTORIAL_SHOWN, true).apply();
			}
			
			// The purchase manager exists only on the logged-in path; onDestroy checks for null
			// for this reason.
			mPurchaseManager = new PurchaseManager(mContext, this);
	        mPurchaseManager.init();
		} else {									
			// Without a login the splash activity starts and this one finishes, so no layout or
			// drawer is built here.
			setSplashView();
		}
		// The update alarm is set on every creation, whichever branch ran.
		UpdateAlarmManager.setAlarm(this);
	}

	private void checkForOldDatabseAndMigrateIfNeeded(){
		DatabaseUpgradeHelper dbUpgradeHelper = DatabaseUpgradeHelper.getInstance(mContext);
    	// Migration is attempted only when the old database file is present.
    	if(DatabaseUpgradeHelper.databaseExists(this.getApplication()))
    		dbUpgradeHelper.migrateUser(mContext);	
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh dialog fragment on every resume. hideProgress dismisses the fragment found by tag
		// "dialog" instead of this field.
		progress = new ProgressFragment();		
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the section index is saved; the fragment itself is restored by the fragment
		// manager.
		outState.putInt("menuItem", this.menuItem);
		super.onSaveInstanceState(outState);
	}
	
	public void setMainView(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_main);

		/*check whether the activity instance is being created for the first time 
		 *- if the activity is being restored then savedInstanceState != null*/
		if (savedInstanceState == null) {
			swapFragment(0);
		} else {
			this.menuItem = savedInstanceState.getInt("menuItem");
		}
		
		actionBar = getActionBar();
		
		// Tablet layouts have five image buttons and no drawer, so on tablets mDrawerLayout and
		// mDrawerToggle stay unset.
		if(Utility.isTablet(getApplicationContext())) {
			ImageView dash = (ImageView)findViewById(R.id.MainDashboard);
			ImageView challenges = (ImageView)findViewById(R.id.MainChallenges);
			ImageView exercises = (ImageView)findViewById(R.id.MainExercises);
			ImageView profile = (ImageView)findViewById(R.id.MainProfile);
			ImageView settings = (ImageView)findViewById(R.id.MainSettings);
			
			dash.setOnClickListener(menuListener);
			challenges.setOnClickListener(menuListener);
			exercises.setOnClickListener(menuListener);
			profile.setOnClickListener(menuListener);
			settings.setOnClickListener(menuListener);
		} else {
			
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			
			// On phones the swap waits until the drawer has fully closed. onMenuItemSelected only
			// records the index and closes the drawer, then onDrawerClosed swaps to it. For
			// example, choosing position 2 sets menuItem to 2, and the close callback shows
			// Exercises. Closing the drawer without a choice changes nothing, because swapFragment
			// returns early for the fragment already shown.
			mDrawerToggle = new ActionBarDrawerToggle(
					this,
					mDrawerLayout,
					R.drawable.ic_drawer,
					R.string.action_settings,
					R.string.action_settings) {
				
				/** Called when a drawer has settled in a completely closed state. */
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);			
					swapFragment(menuItem);
				}

				/** Called when a drawer has settled in a completely open state. */
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					
				}
			};
			
			// Set the drawer toggle as the DrawerListener
		    mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Lets the app icon act as the drawer toggle; taps on it reach onOptionsItemSelected.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}
	
	/************* Menu Listener *************/
	View.OnClickListener menuListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each button maps to the show method for its section, which also updates menuItem and
			// the tablet options menu.
			switch(v.getId()) {
				case R.id.MainDashboard:
					showDash(null);
					break;
				case R.id.MainChallenges:
					showChallengeMenu();
					break;
				case R.id.MainExercises:
					showExercises();
					break;
				case R.id.MainProfile:
					showProfile();
					break;
				case R.id.MainSettings:
					showSettings();
					break;
			}
			
		}
	};
	/************* Menu Listener *************/
	
	public void setSplashView() {
		Intent i = new Intent(this, Splash.class);
		startActivity(i);
		finish();
	}
	
	/************* Action Bar Views Methods *************/
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		
		// On phones only the drawer toggle consumes the event; any other item falls through to the
		// superclass.
		if(!Utility.isTablet(getApplicationContext())) {
			// Pass the event to ActionBarDrawerToggle, if it returns
	        // true, then it has handled the app icon touch event
			if (mDrawerToggle.onOptionsItemSelected(item)) {
		          return true;
		    }
		} else {
			 // On tablets each section's menu offers the other sections, and the show methods
			 // ignore a tap on the section already displayed.
			 if (item.getItemId() == R.id.menu_dash) {
			 		// already on the dashboard, nothing to do
			} else if(item.getItemId() == R.id.menu_challenges) {
					showChallengeMenu();
			} else if(item.getItemId() == R.id.menu_exercises) {
					showExercises();
			} else if(item.getItemId() == R.id.menu_profile) {
					showProfile();
			} else if(item.getItemId() == R.id.menu_settings) {
					showSettings();
			}
		}

        // Reached on tablets even after a show method has run, so the superclass still sees every
        // item.
        return super.onOptionsItemSelected(item);
        
	}
	
	@Override
	public void onMenuItemSelected(int position) {
		// Close the drawer; the fragment is swapped once it has closed
		mDrawerLayout.closeDrawers();
		// Only the index is stored here; the fragment changes in onDrawerClosed once the drawer
		// has settled.
		this.menuItem = position;
	}

	@Override
	public boolean  onCreateOptionsMenu(android.view.Menu menu) {
		
		// Options menus exist only on tablets; returning false on phones shows none. The show
		// methods call supportInvalidateOptionsMenu, so the menu is rebuilt for the new menuItem.
		if(Utility.isTablet(getApplicationContext())) {
			MenuInflater inflater = getMenuInflater();
			if(menuItem == 0) {
				inflater.inflate(R.menu.menu_dash, menu);				
			} else if(menuItem == 1) {				
				inflater.inflate(R.menu.menu_challenges, menu);
			} else if(menuItem == 2) {				
				inflater.inflate(R.menu.menu_exercises, menu);
			} else if(menuItem == 3) {
				inflater.inflate(R.menu.menu_profile, menu);
			} else if(menuItem == 4) {
				inflater.inflate(R.menu.menu_settings, menu);
			} else {
				inflater.inflate(R.menu.menu_dash, menu);				
			}
			return true;
		} else 	 {
			return false;
		}
	}
	/************* Action Bar Views Methods *************/
	
	/************* Fragments Methods *************/
	public void swapFragment(int position) {
		
		Fragment fragment = null;
		// The fragment currently in the container, used to skip replacing it with another of the
		// same type.
		Fragment currentFragment = getCurrentFragment();
		
		// Unlike the show methods, this does not change menuItem; the drawer callback has already
		// set it.
		switch(position) {
		case 0: 
			if(currentFragment != null && currentFragment instanceof DashBoard) 
				return;
			fragment = new DashBoard();
			break;
		case 1: 
			if(currentFragment != null && currentFragment instanceof ChallengeMenu) 
				return;
			fragment = new ChallengeMenu();
			break;
		case 2: 
			if(currentFragment != null && currentFragment instanceof Exercises) 
				return;
			fragment = new Exercises();
			break;
		case 3: 
			if(currentFragment != null && currentFragment instanceof ProfileMain) 
				return;
			fragment = new ProfileMain();
			break;	
		case 4: 
			if(currentFragment != null && currentFragment instanceof Settings) 
				return;
			fragment = new Settings();
			break;	
		}
		// The new fragment replaces whatever occupies the container and is not added to the back
		// stack, so Back leaves the activity rather than returning to the previous section.
		FragmentManager fragmentManager = this.getSupportFragmentManager();
        // update the main content by replacing fragments
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
		
	}
	
	public void showDash(ProgressChallenge challenge) {
		// Unlike the other show methods, this always replaces the content, even when the dashboard
		// is already shown.
		this.menuItem = 0;
    	FragmentManager fragmentManager = this.getSupportFragmentManager();
        // update the main content by replacing fragments
        fragmentManager.beginTransaction()
                .replace(R.id.container, new DashBoard())
                .commit();
        super.supportInvalidateOptionsMenu();
	}
	
	public void showChallengeMenu() {
		this.menuItem = 1;
		Fragment currentFragment = getCurrentFragment();
		
		// The challenge menu is tagged "challenge_menu", so other code can find it by tag as well
		// as by container.
		if(currentFragment == null || !(currentFragment instanceof ChallengeMenu)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			
			// update the main content by replacing fragments
	        fragmentManager.beginTransaction()
	                .replace(R.id.container, new ChallengeMenu(), "challenge_menu")
	                .commit();
	
	        super.supportInvalidateOptionsMenu();
		}
	}
	
	public void showExercises() {
		this.menuItem = 2;
		Fragment currentFragment = getCurrentFragment();
		
		if(currentFragment == null || !(currentFragment instanceof Exercises)) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
	        // update the main content by replacing fragments
	        fragmentManager.beginTransaction()
	                .replace(R.id.container, new Exercises())
	                .commit();
	        
	        super.supportInvalidateOptionsMenu();
		}
	}
	
	public void showProfile() {
		this.menuItem = 3;
		Fragment currentFragment = getCurrentFragment();
		
		if(currentFragment == null || !(currentFragment instanceof ProfileMain)) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
	        // update the main content by replacing fragments
	        fragmentManager.beginTransaction()
	                .replace(R.id.container, new ProfileMain())
	                .commit();
	        
	        super.supportInvalidateOptionsMenu();
		}
	}
	
	public void showSettings() {
		this.menuItem = 4;
		Fragment currentFragment = getCurrentFragment();
		
		if(currentFragment == null || !(currentFragment instanceof Settings)) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
	        // update the main content by replacing fragments
	        fragmentManager.beginTransaction()
	                .replace(R.id.container, new Settings())
	                .commit();
	        
	        super.supportInvalidateOptionsMenu();
		}
	}
	/************* Fragments Methods *************/
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Tablets have no drawer toggle, so the toggle icon is synced only on phones.
        if(!Utility.isTablet(getApplicationContext())) {
        	mDrawerToggle.syncState();
        }
    }
	
	public Fragment getCurrentFragment() {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Returns whatever fragment occupies the container, or null before the first commit has
        // run.
        return fragmentManager.findFragmentById(R.id.container);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// After the add-challenge screen returns, whatever the result code, the challenge menu is
    	// shown and the options menu refreshed.
    	if(requestCode == REQUEST_ADD_CHALLENGE) {
    		showChallengeMenu();
    	} else if(requestCode == REQUEST_SHOW_TUTORIAL) {
    		
    	} else if(requestCode == 10001){
    		// result of the in-app purchase flow
    		ChallengeMenu fragment = (ChallengeMenu) getCurrentFragment();
    		if(fragment != null)
    			fragment.resetPurchaseHelper();
    	}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so a destroyed activity receives no more
		// broadcasts.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
		// Null when the user was not logged in, because the manager is created only on that path.
		if(mPurchaseManager!=null)
		mPurchaseManager.destroy();
	}

	@Override
	public void onPurchaseStateChanged(boolean purchaseState) {
		// Stored under the key "extras_bought" in the shared preferences file.
		saveProductPurchaseState(purchaseState);
	}
	
	@Override
	public void onPurchasePriceChanged(String purchasePrice) {
		
		// Stored under the key "extra_price", alongside the purchase state.
		saveExtraPrice(purchasePrice);
		
	}
	private void saveExtraPrice(String price){
		editor = prefs.edit();
		editor.putString("extra_price", price).apply();
	}
	
	private void saveProductPurchaseState(boolean purchaseState) {
		editor = prefs.edit();
		editor.putBoolean("extras_bought", purchaseState).apply();
	}
	
	public void showProgress() {
        // The tag "dialog" is what hideProgress searches for. The dialog cannot be cancelled by
        // the user, so every showProgress needs a matching hideProgress.
        progress.show(getSupportFragmentManager(), "dialog");
        progress.setCancelable(false);
    }
	
	public void hideProgress() {
	    // The dialog is found by tag rather than through the field, because onResume may have
	    // replaced the field after the dialog was shown. Pending transactions run first, so a
	    // dialog shown just before is found too; the field is left as it is.
	    getSupportFragmentManager().executePendingTransactions();
	    ProgressFragment shown = (ProgressFragment) getSupportFragmentManager().findFragmentByTag("dialog");
		if(shown != null)
			shown.dismiss();
	}
	
    /**
     * Turns connectivity broadcasts into at most one offline notice per outage. A false status
     * shows the notice on the dashboard, and a true status resets the shared flag so that the next
     * loss shows it again.
     */
    private class NotificationReceiver extends BroadcastReceiver {
        /**
         * This method is called by the system when the broadcast Intent is sent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gets the connection status from the Intent's extended data
            boolean result =
                    intent.getBooleanExtra(
                            NetworkChangeReceiver.BROADCAST_STATUS,
                            false);
            // Show the no-connection view on the dashboard only once
            if(!result && !NetworkUtils.notificationShown && dashActive()){
            	// The cast cannot fail, because dashActive has just confirmed that the container
            	// holds a DashBoard.
            	DashBoard fragment = (DashBoard)getCurrentFragment();
            	fragment.showNoConnectionView();
            	NetworkUtils.setNotificationShown();
            }
            else if(result) {
            	// Coming back online clears the shown flag again.
            	NetworkUtils.resetNotificationStatus();
            }
               
        }
    }
    
    /**
     * instanceof is false for null, so an empty container counts as not on the dashboard.
     */
    private boolean dashActive() {
    	return getCurrentFragment() instanceof DashBoard;
    }
}
