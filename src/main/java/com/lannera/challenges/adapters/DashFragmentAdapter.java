/*
 * Builds a dashboard pager whose first page is a completed-challenges fragment and whose later
 * pages each show one challenge, shifted by one, so getCount is the list size plus one. It also
 * supplies indicator icons: a cup selector for page 0 and a circle selector for every other page.
 * instantiateItem caches page fragments by position. notifyDataSetChanged reloads the cached
 * challenge pages before the pager refreshes, and with POSITION_NONE the pager then rebuilds every
 * page. removeItem ties these together by dropping a page and its challenge before refreshing.
 */
package com.lannera.challenges.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.ProgressChallenge;
import com.lannera.challenges.fragments.CompletedChallenges;
import com.lannera.challenges.fragments.DashContent;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class DashFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private ArrayList<ProgressChallenge> challengeList;
    /**
     * Holds the challenge of the page most recently built by getItem; each call for a position
     * above 0 overwrites it.
     */
    private ProgressChallenge ch;
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public DashFragmentAdapter(FragmentManager fm, ArrayList<ProgressChallenge> challenges) {
        super(fm);
        challengeList= challenges;
    }

    @Override

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs from index 1 to size()-1 and uses each index as a position key, so page 0 is never
        // cast to DashContent. For example, with positions 0, 1 and 2 cached, size is 3 and the
        // loop visits 1 and 2. A position with no cached fragment returns null, which the check
        // below skips.
        for (int i = 1; i < registeredFragments.size(); i++) {
            DashContent fragment = (DashContent)getRegisteredFragment(i);
            if(fragment != null) {
                fragment.loadViews();
            }

        }

        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new CompletedChallenges();
            Bundle args = new Bundle();
            args.putInt("position", position);
        } else {
            // Page positions run one ahead of list indexes: position 1 reads challenge 0, and
            // position challengeList.size() reads the last challenge.
            ch = challengeList.get(position-1);
            fragment = new DashContent();
            Bundle args = new Bundle();
            args.putString("challenge_title", "enter title here");
            args.putSerializable("challenge", ch);
            args.putInt("position", position);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public int getCount() {

        // The extra page is the completed-challenges page at position 0, so an empty list still
        // yields one page.
        return challengeList.size() +1;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getIconResId(int index) {
        int icon;
        if(index ==0){
            icon = R.drawable.cup_selector;
        }else {
            icon = R.drawable.circle_selector;
        }
        return icon;
    }

    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

     /**
      * Drops the cached fragment of page pos and its list entry pos-1, then refreshes last so the
      * pager sees the shorter list.
      */
     public void removeItem(int pos) {
        registeredFragments.remove(pos);
         // pos must be at least 1, because pos 0 would call remove(-1) and throw.
         challengeList.remove(pos-1);

         notifyDataSetChanged();
    }

}
