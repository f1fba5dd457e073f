package com.lannera.challenges.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannera.challenges.MainActivity;
import com.lannera.challenges.R;
import com.lannera.challenges.adapters.DashFragmentAdapter;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.ProgressChallenge;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

/**
 * The dashboard: a pager with the completed-challenge badges first, then one page per active
 * challenge. The pages are child fragments, so they reach this fragment through
 * getParentFragment().
 */
public class DashBoard extends Fragment {

	public static final int REQUEST_WORKOUT = 1;

	/************* Member variables *************/
	private ViewPager pager;
	private DashFragmentAdapter adapter;
	private IconPageIndicator indicator;
	private ArrayList<ProgressChallenge> challenges;
	private View emptyView;
	private View noConnectionView;
	/************* Member variables *************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dashboard, container, false);
		getActivity().setTitle(R.string.app_name);

		challenges = DatabaseHelper.getInstance(getActivity()).getActiveChallenges();
		adapter = new DashFragmentAdapter(getChildFragmentManager(), challenges);
		pager = (ViewPager) rootView.findViewById(R.id.dashPager);
		pager.setAdapter(adapter);
		// Opens on the first active challenge rather than on the badges
		if (challenges.size() > 0)
			pager.setCurrentItem(1);
		indicator = (IconPageIndicator) rootView.findViewById(R.id.dashIndicator);
		indicator.setViewPager(pager);

		// With no active challenge the dashboard leads to the challenges
		emptyView = rootView.findViewById(R.id.dashEmpty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showChallengeMenu();
			}
		});
		emptyView.setVisibility(challenges.isEmpty() ? View.VISIBLE : View.GONE);

		noConnectionView = rootView.findViewById(R.id.dashNoConnection);
		noConnectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		return rootView;
	}

	public void showNoConnectionView() {
		noConnectionView.setVisibility(View.VISIBLE);
	}

	/**
	 * Drops the page of a challenge that was given up; position is its pager position.
	 */
	public void removeChallenge(int position) {
		adapter.removeItem(position);
		indicator.notifyDataSetChanged();
		emptyView.setVisibility(challenges.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a workout the pages show the challenges, days and exercises stored now
		if (requestCode == REQUEST_WORKOUT) {
			challenges.clear();
			challenges.addAll(DatabaseHelper.getInstance(getActivity()).getActiveChallenges());
			adapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
			emptyView.setVisibility(challenges.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
