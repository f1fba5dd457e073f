/*
 * Shows the challenge catalogue as five collapsible sections (arms, core, legs, strength and
 * extras), each holding a list of database challenges filtered by a category id, with at most one
 * section open at a time. onCreate reads the purchase flag, price, database helper and user;
 * onCreateView then builds every list and header through loadChallenges; onViewCreated either
 * starts a PurchaseManager or unlocks extras at once, and asks ConnectionClient for challenges
 * behind a progress dialog. The listener reloads the lists when that request completes. Tapping a
 * row opens ChallengeDetailsActivity for a result, and an OK result is forwarded to
 * MainActivity.showDash.
 */
package com.lannera.challenges.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.activities.ChallengeDetailsActivity;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Challenge;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.entities.User;
import com.lannera.challenges.helperclasses.CustomTextView;
import com.lannera.challenges.inappbilling.PurchaseManager;
import com.lannera.challenges.sync.ConnectionClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the PurchaseManager callbacks so the manager created in onViewCreated can report the
 * purchase state and price back to this fragment.
 */
public class ChallengeMenu extends Fragment implements
		PurchaseManager.PurchaseManagerCallbacks {
	private ListView extrasList;
	/**
	 * Despite its name, this list shows the arms challenges (category "6").
	 */
	private ListView challengeList;
	private ListView coreList;
	private ListView legsList;
	private ListView strengthList;

	/**
	 * Each category has a title frame that shows while the section is collapsed and a content
	 * frame, holding its list, that shows while it is expanded.
	 */
	private FrameLayout extraContentLayout, armsContentLayout,
			coreContentLayout, legsContentLayout, strengthContentLayout,
			extraTitleLayout, armsTitleLayout, coreTitleLayout,
			legsTitleLayout, strengthTitleLayout;

	/**
	 * The Expand texts are visible only while their section is open, and the toggle and close
	 * methods switch them together with the frames.
	 */
	private CustomTextView extraTitleText, extraTitleTextExpand,
			extraTitleTextPlusExpand, armsTitleText, armsTitleTextExpand,
			coreTitleText, coreTitleTextExpand, legsTitleText,
			legsTitleTextExpand, strengthTitleText, strengthTitleTextExpand,
			extraSubTitleText;

	private Button buyExtrasButton;
	private ImageView lockImage;

	/**
	 * Kept as fields because the item click listeners index into them by row position, so each
	 * must be the same list its adapter was built from.
	 */
	private List<Challenge> coreChallengesList;
	private List<Challenge> legsChallengesList;
	private List<Challenge> strengthChallengesList;
	private List<Challenge> extraChallengesList;
	private List<Challenge> armChallengesList;

	private SharedPreferences prefs;
	private ProgressFragment progress;
	private User user;

	private String extrasPrice;
	private DatabaseHelper dbHelper;

	/**
	 * Mirrors the "extras_bought" preference; visibility below is derived from it.
	 */
	private boolean extrasEnabled = false;
	/**
	 * GONE once extras are bought and VISIBLE otherwise; loadChallenges applies it to the lock
	 * image, subtitle and buy button.
	 */
	private int visibility;

	private ScrollView scrollView;

	private Context mContext;

	/**
	 * Request code that lets onActivityResult pick out results coming back from openChallenge.
	 */
	private static final short REQEST_CHALLENGE = 3522;

	/**
	 * Created only while extras are not bought; the buy button that uses it is shown only in that
	 * same case.
	 */
	private PurchaseManager mPurchaseManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each (Activity) cast in this class relies on this context being the hosting activity.
		mContext = getActivity();

		prefs = mContext.getSharedPreferences("Thirty_Day_Fitness_Prefs",
				Context.MODE_PRIVATE);
		extrasEnabled = prefs.getBoolean("extras_bought", false);
		setExtrasEnabled(extrasEnabled);
		// An empty string, the default, makes loadChallenges label the button "BUY NOW" without a
		// price.
		extrasPrice = prefs.getString("extra_price", "");
		dbHelper = DatabaseHelper.getInstance(mContext);
		user = dbHelper.getUser();
	}

	/**
	 * Only updates the two fields; views change when loadChallenges next applies visibility. For
	 * example, true gives visibility GONE, which hides the lock, subtitle and buy button.
	 */
	public void setExtrasEnabled(boolean bool) {
		extrasEnabled = bool;
		visibility = extrasEnabled ? View.GONE : View.VISIBLE;
	}

	/**
	 * Membership uses List.contains, so ids are compared with String.equals; a challenge listing
	 * several ids appears in every matching category list, and an empty input gives an empty list.
	 */
	private ArrayList<Challenge> getChallengeByCategoryId(
			ArrayList<Challenge> allChallenges, String categoryId) {
		ArrayList<Challenge> challenges = new ArrayList<Challenge>();
		for (Challenge challenge : allChallenges) {
			if (Arrays.asList(challenge.getCategory_ids()).contains(categoryId)) {
				challenges.add(challenge);
			}
		}
		return challenges;
	}

	/**
	 * Called from onCreateView and again after a successful sync, so it looks up every view again
	 * and replaces the adapters and listeners instead of adding to them. It depends on dbHelper,
	 * extrasEnabled, visibility and extrasPrice having been set in onCreate.
	 */
	public void loadChallenges(View v) {
		scrollView = (ScrollView) v.findViewById(R.id.mainScroll);
		// Reads all challenges from the database each time, so a reload after sync shows the
		// updated rows.
		ArrayList<Challenge> challenges = dbHelper.getChallenges();

		armChallengesList = getChallengeByCategoryId(challenges, "6");
		coreChallengesList = getChallengeByCategoryId(challenges, "7");
		legsChallengesList = getChallengeByCategoryId(challenges, "8");
		strengthChallengesList = getChallengeByCategoryId(challenges, "9");
		extraChallengesList = getChallengeByCategoryId(challenges, "11");
		// get the challenges list view
		extrasList = (ListView) v.findViewById(R.id.listViewExtraPlus);
		challengeList = (ListView) v.findViewById(R.id.listViewChallenges);
		coreList = (ListView) v.findViewById(R.id.listViewCore);
		legsList = (ListView) v.findViewById(R.id.listViewLegs);
		strengthList = (ListView) v.findViewById(R.id.listViewStrength);
		// set adapter for challenge list
		challengeList.setAdapter(new ChallengeAdapter(((Activity) mContext),
				armChallengesList));
		coreList.setAdapter(new ChallengeAdapter(((Activity) mContext),
				coreChallengesList));
		legsList.setAdapter(new ChallengeAdapter(((Activity) mContext),
				legsChallengesList));
		strengthList.setAdapter(new ChallengeAdapter(((Activity) mContext),
				strengthChallengesList));
		extrasList.setAdapter(new ChallengeAdapter(((Activity) mContext),
				extraChallengesList));
		// Keeps the extras rows from being clicked until a purchase is recorded.
		extrasList.setEnabled(extrasEnabled);
		
		// All five lists share one touch listener so each can scroll inside the outer ScrollView.
		extrasList.setOnTouchListener(touchListener);
		challengeList.setOnTouchListener(touchListener);
		coreList.setOnTouchListener(touchListener);
		legsList.setOnTouchListener(touchListener);
		strengthList.setOnTouchListener(touchListener);

		extrasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The category name travels to the details screen as the "category" extra
				// alongside the selected challenge.
				openChallenge(extraChallengesList.get(position), "Extras");
			}
		});

		challengeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openChallenge(armChallengesList.get(position), "Arms");
			}
		});

		coreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openChallenge(coreChallengesList.get(position), "Core");
			}
		});

		legsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openChallenge(legsChallengesList.get(position), "Legs");
			}
		});

		strengthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openChallenge(strengthChallengesList.get(position), "Strength");
			}
		});

		extraContentLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutExtraPlusContent);
		extraTitleLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutExtraPlusTitle);
		armsContentLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutArmsContent);
		armsTitleLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutArmsTitle);
		coreContentLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutCoreContent);
		coreTitleLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutCoreTitle);
		legsContentLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutLegsContent);
		legsTitleLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutLegsTitle);
		strengthContentLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutStrengthContent);
		strengthTitleLayout = (FrameLayout) v
				.findViewById(R.id.FrameLayoutStrengthTitle);

		extraTitleText = (CustomTextView) v
				.findViewById(R.id.textViewExtraPlusTitle);
		extraSubTitleText = (CustomTextView) v
				.findViewById(R.id.textViewSubTitle);
		// The title text and the expand text of a section share clickListener, which dispatches on
		// the view id, so either one toggles the section.
		extraTitleText.setOnClickListener(clickListener);
		armsTitleText = (CustomTextView) v
				.findViewById(R.id.textViewArmsTitle);
		armsTitleText.setOnClickListener(clickListener);

		extraTitleTextExpand = (CustomTextView) v
				.findViewById(R.id.textViewExtraPlusTitleExpand);
		extraTitleTextPlusExpand = (CustomTextView) v
				.findViewById(R.id.textViewExtraPlusPlusExpand);
		extraTitleTextExpand.setOnClickListener(clickListener);
		armsTitleTextExpand = (CustomTextView) v
				.findViewById(R.id.textViewArmsTitleExpand);
		armsTitleTextExpand.setOnClickListener(clickListener);

		coreTitleText = (CustomTextView) v
				.findViewById(R.id.textViewCoreTitle);
		coreTitleText.setOnClickListener(clickListener);
		coreTitleTextExpand = (CustomTextView) v
				.findViewById(R.id.textViewCoreTitleExpand);
		coreTitleTextExpand.setOnClickListener(clickListener);

		legsTitleText = (CustomTextView) v
				.findViewById(R.id.textViewLegsTitle);
		legsTitleText.setOnClickListener(clickListener);
		legsTitleTextExpand = (CustomTextView) v
				.findViewById(R.id.textViewLegsTitleExpand);
		legsTitleTextExpand.setOnClickListener(clickListener);

		strengthTitleText = (CustomTextView) v
				.findViewById(R.id.textViewStrengthTitle);
		strengthTitleText.setOnClickListener(clickListener);
		strengthTitleTextExpand = (CustomTextView) v
				.findViewById(R.id.textViewStrengthTitleExpand);
		strengthTitleTextExpand.setOnClickListener(clickListener);

		buyExtrasButton = (Button) v.findViewById(R.id.buyExtrasButton);
		lockImage = (ImageView) v.findViewById(R.id.imageViewLock);

		buyExtrasButton.setOnClickListener(clickListener);

		// Applies the locked or unlocked state computed by setExtrasEnabled.
		lockImage.setVisibility(visibility);
		extraSubTitleText.setVisibility(visibility);
		buyExtrasButton.setVisibility(visibility);

		// Shows the cached price when one is known, e.g. "BUY NOW FOR " followed by the stored
		// price string.
		if (extrasPrice.length() > 0)
			buyExtrasButton.setText("BUY NOW FOR " + extrasPrice);
		else
			buyExtrasButton.setText("BUY NOW");

		if (extrasEnabled)
			extraTitleLayout.setBackgroundResource(R.drawable.extra_unlocked);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.expandable_layout_test,
				container, false);

		((Activity) mContext).setTitle(R.string.challenges);

		// Must run before returning, because onViewCreated may call enableViews, which touches the
		// views found here.
		loadChallenges(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The purchase manager is needed only while extras are locked; if they are already bought,
		// the views are unlocked directly.
		if (!extrasEnabled) {
			mPurchaseManager = new PurchaseManager(mContext, this);
			mPurchaseManager.init();
		} else {
			enableViews();
		}

		// Fetches the challenges changed on the server; connectionListener reloads the lists.
		progress = new ProgressFragment();
		// Every listener callback except loggedIn dismisses this dialog.
		progress.show(getFragmentManager(), "dialog");
		ConnectionClient client = new ConnectionClient(mContext);
		client.setListener(connectionListener);
		client.getChallenges();
	}

	/**
	 * Launched through the fragment's own startActivityForResult so the result is delivered to
	 * this fragment's onActivityResult; the transition override runs after the start call so it
	 * applies to this launch.
	 */
	private void openChallenge(Challenge challenge, String Category) {
		Intent intent = new Intent(mContext, ChallengeDetailsActivity.class);
		intent.putExtra("challenge", challenge);
		intent.putExtra("category", Category);
		startActivityForResult(intent, REQEST_CHALLENGE);
		((Activity) mContext).overridePendingTransition(R.anim.pull_in_from_right,
                R.anim.no_anim);
	}

	/**
	 * Routes header taps to the matching toggle and the buy button to buyExtras; clicks from any
	 * other id fall through to the default case and are ignored.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buyExtrasButton:
				buyExtras(user);
				break;
			case R.id.textViewExtraPlusTitle:
			case R.id.textViewExtraPlusTitleExpand:
				toggleExtrasLayout();
				break;
			case R.id.textViewArmsTitle:
			case R.id.textViewArmsTitleExpand:
				toggleArmsLayout();
				break;
			case R.id.textViewCoreTitle:
			case R.id.textViewCoreTitleExpand:
				toggleCoreLayout();
				break;
			case R.id.textViewLegsTitle:
			case R.id.textViewLegsTitleExpand:
				toggleLegsLayout();
				break;
			case R.id.textViewStrengthTitle:
			case R.id.textViewStrengthTitleExpand:
				toggleStrengthLayout();
				break;

			default:
				break;
			}
		}
	};
	
	// keeps the enclosing scroll view from stealing touches from the nested lists
	public View.OnTouchListener touchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
	        v.performClick();
	        return false;
		}};

	/**
	 * Closes the other four sections first so at most one is open, then flips this one. Extras
	 * also hides its plus text, and hides the title frame with GONE, as arms does; core, legs and
	 * strength use INVISIBLE for the title instead.
	 */
	public void toggleExtrasLayout() {
		closeCoreLayout();
		closeStrengthLayout();
		closeLegsLayout();
		closeArmsLayout();
		if (extraContentLayout.getVisibility() == View.VISIBLE) {
			extraTitleTextExpand.setVisibility(View.GONE);
			extraTitleTextPlusExpand.setVisibility(View.GONE);
			extraTitleLayout.setVisibility(View.VISIBLE);
			extraContentLayout.setVisibility(View.GONE);
		} else {
			extraTitleTextExpand.setVisibility(View.VISIBLE);
			extraTitleTextPlusExpand.setVisibility(View.VISIBLE);
			extraContentLayout.setVisibility(View.VISIBLE);
			extraTitleLayout.setVisibility(View.GONE);
			// Index 1 scrolls to the top; see scrollToOpenView for the offsets.
			scrollToOpenView(1);
		}
	}

	public void toggleArmsLayout() {
		closeCoreLayout();
		closeStrengthLayout();
		closeLegsLayout();
		closeExtrasLayout();
		if (armsContentLayout.getVisibility() == View.VISIBLE) {
			armsTitleTextExpand.setVisibility(View.GONE);
			armsTitleLayout.setVisibility(View.VISIBLE);
			armsContentLayout.setVisibility(View.GONE);
		} else {
			armsTitleTextExpand.setVisibility(View.VISIBLE);
			armsContentLayout.setVisibility(View.VISIBLE);
			armsTitleLayout.setVisibility(View.GONE);
			scrollToOpenView(2);
		}
	}

	public void toggleCoreLayout() {
		closeStrengthLayout();
		closeArmsLayout();
		closeLegsLayout();
		closeExtrasLayout();
		if (coreContentLayout.getVisibility() == View.VISIBLE) {
			coreTitleTextExpand.setVisibility(View.GONE);
			coreTitleLayout.setVisibility(View.VISIBLE);
			coreContentLayout.setVisibility(View.GONE);
		} else {
			coreTitleTextExpand.setVisibility(View.VISIBLE);
			coreContentLayout.setVisibility(View.VISIBLE);
			// INVISIBLE, unlike the GONE used for extras and arms, keeps the hidden title frame's
			// space in the layout.
			coreTitleLayout.setVisibility(View.INVISIBLE);
			scrollToOpenView(3);
		}
	}

	public void toggleLegsLayout() {
		closeStrengthLayout();
		closeCoreLayout();
		closeArmsLayout();
		closeExtrasLayout();
		if (legsContentLayout.getVisibility() == View.VISIBLE) {
			legsTitleTextExpand.setVisibility(View.GONE);
			legsTitleLayout.setVisibility(View.VISIBLE);
			legsContentLayout.setVisibility(View.GONE);
		} else {
			legsTitleTextExpand.setVisibility(View.VISIBLE);
			legsContentLayout.setVisibility(View.VISIBLE);
			legsTitleLayout.setVisibility(View.INVISIBLE);
			scrollToOpenView(4);
		}
	}

	public void toggleStrengthLayout() {
		closeArmsLayout();
		closeCoreLayout();
		closeLegsLayout();
		closeExtrasLayout();
		if (strengthContentLayout.getVisibility() == View.VISIBLE) {
			strengthTitleTextExpand.setVisibility(View.GONE);
			strengthTitleLayout.setVisibility(View.VISIBLE);
			strengthContentLayout.setVisibility(View.GONE);
		} else {
			strengthTitleTextExpand.setVisibility(View.VISIBLE);
			strengthContentLayout.setVisibility(View.VISIBLE);
			strengthTitleLayout.setVisibility(View.INVISIBLE);
			scrollToOpenView(5);
		}
	}

	/**
	 * The 500 ms delay lets the visibility changes be laid out before scrolling. The offset is
	 * (index - 1) times the extras title height, which assumes every section header has that
	 * height; for example, strength (5) with 120 px headers scrolls to 480. An unknown index
	 * leaves the offset at 0.
	 */
	public void scrollToOpenView(final int viewPosition) {
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int position = 0;
				switch (viewPosition) {
				case 1:
					position = 0;
					break;
				case 2:
					position = extraTitleLayout.getHeight();
					break;
				case 3:
					position = extraTitleLayout.getHeight() * 2;
					break;
				case 4:
					position = extraTitleLayout.getHeight() * 3;
					break;
				case 5:
					position = extraTitleLayout.getHeight() * 4;
					break;
				default:
					break;
				}
				scrollView.smoothScrollTo(0, position);
			}
		}, 500);
	}

	/**
	 * Does nothing when the section is already collapsed, so the toggles can call every close
	 * method unconditionally.
	 */
	public void closeExtrasLayout() {
		if (extraContentLayout.getVisibility() == View.VISIBLE) {
			extraTitleTextExpand.setVisibility(View.GONE);
			extraTitleTextPlusExpand.setVisibility(View.GONE);
			extraTitleLayout.setVisibility(View.VISIBLE);
			extraContentLayout.setVisibility(View.GONE);
		}
	}

	public void closeLegsLayout() {
		if (legsContentLayout.getVisibility() == View.VISIBLE) {
			legsTitleTextExpand.setVisibility(View.GONE);
			legsTitleLayout.setVisibility(View.VISIBLE);
			legsContentLayout.setVisibility(View.GONE);
		}
	}

	public void closeCoreLayout() {
		if (coreContentLayout.getVisibility() == View.VISIBLE) {
			coreTitleTextExpand.setVisibility(View.GONE);
			coreTitleLayout.setVisibility(View.VISIBLE);
			coreContentLayout.setVisibility(View.GONE);
		}
	}

	public void closeArmsLayout() {
		if (armsContentLayout.getVisibility() == View.VISIBLE) {
			armsTitleLayout.setVisibility(View.VISIBLE);
			armsContentLayout.setVisibility(View.GONE);
			armsTitleTextExpand.setVisibility(View.GONE);
		}
	}

	public void closeStrengthLayout() {
		if (strengthContentLayout.getVisibility() == View.VISIBLE) {
			strengthTitleTextExpand.setVisibility(View.GONE);
			strengthTitleLayout.setVisibility(View.VISIBLE);
			strengthContentLayout.setVisibility(View.GONE);
		}
	}

	// ************************************************ BUY EXTRAS
	// ****************************************

	private void buyExtras(User user) {
		// Only reachable from the buy button, which is visible only when extras are not bought,
		// the case in which onViewCreated creates mPurchaseManager.
		mPurchaseManager.buyProductGoogle(getActivity(), user);
	}

	// ************************************* ADAPTER
	// ****************************************

	public class ChallengeAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this default with the caller's list reference, so the adapter
		 * and the fragment's category field share one list.
		 */
		private List<Challenge> mItems = new ArrayList<Challenge>();
		private LayoutInflater mInflater = null;

		// *************************************************************************
		// CONSTRUCTOR
		public ChallengeAdapter(Activity activity, List<Challenge> items) {
			mItems = items;
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// *************************************************************************
		// GETCOUNT
		@Override
		public int getCount() {
			// An empty category gives zero rows.
			return this.mItems.size();
		}

		// *************************************************************************
		// GETITEM
		@Override
		public Challenge getItem(int position) {
			return mItems.get(position);
		}

		// *************************************************************************
		// GETITEMID
		@Override
		public long getItemId(int position) {
			// The row id is just the position, matching how the click listeners index their lists.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and store a ViewHolder in their tag; recycled rows reuse
			// it to skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// we need to tell the inflater what the list_item looks like
				convertView = mInflater.inflate(R.layout.challenge_list_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.TextViewChallengeListText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Challenge item = this.mItems.get(position);
			// Only the title is bound, so a recycled row shows the text of whatever challenge now
			// sits at that position.
			holder.title.setText(item.getTitle());

			return convertView;
		}

		/*
		 * *************************************************************************
		 * VIEW HOLDER
		 */
		class ViewHolder {
			TextView title;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQEST_CHALLENGE) {
			if (resultCode == Activity.RESULT_OK) {
				if(mContext instanceof MainActivity){
					ProgressChallenge challenge = (ProgressChallenge) data.getSerializableExtra("challenge");
					((MainActivity) mContext).showDash(challenge);
				}
			}
		}
	}

	/*
	 * ******************************************************************
	 * Connection Client Listener
	 */

	ConnectionClient.ConnectionClientListener connectionListener = new ConnectionClient.ConnectionClientListener() {

		@Override
		public void errorMessageRecieved(String errorMessage) {
			Toast msg = null;
			if (progress != null)
				progress.dismiss();
			msg = Toast
					.makeText(mContext,
							R.string.was_problem_with_connection_try_again_later,
							Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			msg.show();
		}

		@Override
		public void onComplete() {
			if (progress != null)
				progress.dismiss();
			if (getView() != null) {
				loadChallenges(getView());
			}
		}

		@Override
		public void loggedIn() {
		}

		@Override
		public void onSuccess() {
			if (progress != null)
				progress.dismiss();
		}
	};

	public void resetPurchaseHelper() {
		// Delegates to the manager created in onViewCreated.
		mPurchaseManager.resetPurchaseHelper();
	}

	/**
	 * Puts the live views into the unlocked state at once, the same end state loadChallenges
	 * produces when extrasEnabled is true.
	 */
	public void enableViews() {
		extrasList.setEnabled(true);
		lockImage.setVisibility(View.GONE);
		extraSubTitleText.setVisibility(View.GONE);
		buyExtrasButton.setVisibility(View.GONE);
		extraTitleLayout.setBackgroundResource(R.drawable.extra_unlocked);
	}
	
	@Override
	public void onPurchaseStateChanged(boolean purchaseState) {
		// The flag is saved so the next onCreate starts unlocked; a false state changes nothing
		// and does not lock extras again.
		if (purchaseState) {
			prefs.edit().putBoolean("extras_bought", true).apply();
			enableViews();
		}
	}

	@Override
	public void onPurchasePriceChanged(String purchasePrice) {
		// Only stores the price; the button text picks it up the next time loadChallenges runs.
		extrasPrice = purchasePrice;
	}
}
