/*
 * Shows a swipeable tutorial built from a list of image resource ids passed in the fragment
 * arguments. A ViewPager fed by a child-fragment adapter shows the pages, and a PagerIndicator
 * follows the selected page. The finish button is shown only while the last page is selected.
 * Clicking it logs an analytics event, then either starts the main activity through the
 * application or finishes the host activity, depending on the "goMainTutorial" argument.
 */
package com.melnedor.client.fragments.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnedor.client.R;
import com.melnedor.client.adapter.TutorialPagerAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.ui.PagerIndicator;

import java.util.ArrayList;

public class TutorialFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	/**
	 * Set in onAttach and used by onClick, which either finishes this activity or passes it to
	 * startMainActivityFromLogin.
	 */
	private Activity activity;

	private ViewPager mViewPager;
	private ArrayList<Integer> mTutorialPages;
	private TutorialPagerAdapter mAdapter;
	private PagerIndicator mPagerIndicator;
	private View finishTutorialButton;
	/**
	 * Read from the arguments in onCreateView; chooses which of the two actions onClick takes.
	 */
	private boolean goMainActivity = false;
	private boolean bFinishPager = false;

	/**
	 * Logs the screen view and returns a fragment with no arguments. The caller must call
	 * setArguments with "imagesTutorial" and "goMainTutorial" before the view is created, because
	 * onCreateView reads both keys from getArguments().
	 */
	public static TutorialFragment newInstance() {
		ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_tutorial");
		
		return new TutorialFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Bundle.getIntegerArrayList returns null when the key is absent, and the size() call
		// below would then throw.
		mTutorialPages = getArguments().getIntegerArrayList("imagesTutorial");
		goMainActivity = getArguments().getBoolean("goMainTutorial");

		final View v = inflater.inflate(R.layout.fragment_tutorial_layout, container, false);

		mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
		// Registering this fragment routes page changes to onPageSelected, which keeps the
		// indicator and the finish button in step with the pager.
		mViewPager.setOnPageChangeListener(this);
		mPagerIndicator = (PagerIndicator)v.findViewById(R.id.pagerIndicator);
		mPagerIndicator.setItemCount(mTutorialPages.size());
		
		// The pages are children of this fragment, so they go and come back with it.
		mAdapter = new TutorialPagerAdapter(this.getChildFragmentManager(),mTutorialPages);
		mViewPager.setAdapter(mAdapter);
		finishTutorialButton = v.findViewById(R.id.finish_tutorial_button);
		finishTutorialButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mPagerIndicator.setSelectedPosition(position);
		
		// The last index is count minus one. With 4 images the button is visible only at position
		// 3, and GONE on positions 0 to 2 takes it out of the layout.
		if ((position == mAdapter.getCount()-1)) {
			finishTutorialButton.setVisibility(View.VISIBLE);
		}else{
			finishTutorialButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// The event is logged before either navigation branch runs, so every close is counted.
		ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Login", "act_tutorial_close");

		if(goMainActivity){
			ClientApplication.getInstance().startMainActivityFromLogin(activity);
		}else{
			activity.finish();
		}
		
	}

	
}
