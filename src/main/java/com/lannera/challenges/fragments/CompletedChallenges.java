package com.lannera.challenges.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannera.challenges.R;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.AchievementChallenge;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays badges that represent completed challenges.
 */
public class CompletedChallenges extends Fragment {
	private ListView list;
	private DatabaseHelper dbHelper;
	private ArrayList<AchievementChallenge> achievementChallenges;
	private SparseArray<String> badgeUrls;
	private View empty;

    /**
     * Inflates the view containing completed challenges.
     * @param inflater object to retrieve view from.
     * @param container parent view.
     * @param savedInstanceState not used.
     * @return the inflated view.
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_completed_challenges_list, container, false);
		list = (ListView) rootView.findViewById(R.id.listViewCompletedChallenges);
		dbHelper = DatabaseHelper.getInstance(getActivity());
		
		empty = rootView.findViewById(R.id.completedChallengesListEmpty);

		//retrieve the badges
		badgeUrls = dbHelper.getAcheivementBadgeUrls();
		
		refresh();
		
		return rootView;
	}
	
	/**
	 * Retrieve the completed challenges from the database. When none exist, show an empty list message.
	 */
	public void refresh(){
		List<String> completedChallenges = new ArrayList<String>();

        //retrieve the stored data in the database containing all finished challenges
		achievementChallenges = dbHelper.getAchievements();
		//get the url for each badge
		for(int i = 0; i < achievementChallenges.size(); i++){
			// Achievement ids are parsed to int to key the badge map. A non-numeric id throws, and
			// an id with no badge adds null.
			completedChallenges.add(badgeUrls.get(Integer.parseInt(achievementChallenges.get(i).getId())));
		}
		// The adapter is rebuilt with a fresh list on every refresh instead of updated in place.
		list.setAdapter(null);
		// The context comes from the parent fragment's activity, so this fragment must be nested
		// in another fragment.
		list.setAdapter(new ImageAdapter(getParentFragment().getActivity(), completedChallenges));
		
		//display message to the user if no completed challenges exist
		if(completedChallenges.size() == 0){
			empty.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}else{
			empty.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume so newly completed challenges appear when returning. On first display,
		// this repeats the load done in onCreateView.
		refresh();
	}

    /**
     * Adapter that creates view items in a list using Picasso for image loading.
     */
	public class ImageAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
        private List<String> mStrings;
		
		public ImageAdapter(Context ctx, List<String> strings){
			mInflater = LayoutInflater.from(ctx);
			mStrings = strings;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.completed_challenge_list_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.imageViewCompletedIcon);
				
				convertView.setTag(holder);
			}
			
			holder = (ViewHolder) convertView.getTag();
					
			String badgeSource = mStrings.get(position);

			//retrieve image using the online or offline resource
            if (NetworkUtils.isOnline(getActivity())) {
                Picasso.with(getActivity()).load(badgeSource)
                        .into(holder.image);
            } else {
                String url = CachedImageUtils.getAssetString(badgeSource);
                Picasso.with(getActivity()).load(url)
                        .into(holder.image);
            }
			return convertView;
		}
		
		@Override
		public int getCount() {
			return mStrings.size();
		}

		@Override
		public Object getItem(int position) {
			return mStrings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across refreshes.
			return position;
		}
		
		class ViewHolder{
			ImageView image;
		}
	}
}
