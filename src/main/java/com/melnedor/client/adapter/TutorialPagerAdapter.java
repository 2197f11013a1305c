/*
 * Supplies one TutorialPageFragment per Integer in the given list, passing that Integer to
 * newInstance, and the page count follows the list's size. FragmentPagerAdapter calls getItem only
 * when the FragmentManager has no fragment for that position.
 */
package com.melnedor.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnedor.client.fragments.tutorial.TutorialPageFragment;

import java.util.ArrayList;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Integer> mTutorialPages;

    public TutorialPagerAdapter(FragmentManager fm, ArrayList<Integer> tutorialPages) {
        super(fm);
        mTutorialPages     = tutorialPages;
    }

    @Override
    public Fragment getItem(int pos) {
        return TutorialPageFragment.newInstance(mTutorialPages.get(pos));
    }

    @Override
    public int getCount() {
        return mTutorialPages.size();
    }

}
