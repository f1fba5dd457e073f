/*
 * Pages through a list of exercises. Each page gets a timer fragment when the exercise's
 * is_duration flag is "1" and a repeats fragment otherwise, and the exercise is passed to it under
 * the "exercise" argument. instantiateItem records each page fragment by position so callers can
 * reach it through getRegisteredFragment. removeItem forgets that record before asking the pager
 * to refresh, and because getItemPosition always reports POSITION_NONE, every refresh makes the
 * pager rebuild all pages from getItem.
 */
package com.lannera.challenges.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.fragments.ChallengeRepeatsFragment;
import com.lannera.challenges.fragments.ChallengeTimerFragment;

import java.util.List;

public class ChallengeFragmentAdapter  extends FragmentStatePagerAdapter {
    /**
     * Position-to-fragment map filled by instantiateItem; an entry is overwritten when a page is
     * rebuilt at the same position.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    List<ExerciseListItem> exercises;
    int count;

    public ChallengeFragmentAdapter(FragmentManager fm, List<ExerciseListItem> featuredExercises) {
        super(fm);
        exercises = featuredExercises;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        ExerciseListItem exerciseListItem = exercises.get(position);
        Fragment fragment;
        // equals is called on the flag, so a null flag throws; any other value, such as "0",
        // selects the repeats page.
        if(exerciseListItem.getIs_duration().equals("1")){
            fragment = new ChallengeTimerFragment();
        } else {
            fragment = new ChallengeRepeatsFragment();
        }
        Bundle args = new Bundle();
            args.putSerializable("exercise", exerciseListItem);
        fragment.setArguments(args);
        return fragment;

    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }


    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    /**
     * Only the cached fragment at pos is dropped; exercises keeps its entry, so getCount returns
     * the same number after the call.
     */
    public void removeItem(int pos) { registeredFragments.remove(pos);
        notifyDataSetChanged();
    }
}
