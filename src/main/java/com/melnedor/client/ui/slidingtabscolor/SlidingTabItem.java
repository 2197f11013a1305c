package com.melnedor.client.ui.slidingtabscolor;

import android.support.v4.app.Fragment;

import com.melnedor.client.fragments.SlidingMainPlansFragment;

/**
 * A class describing how, what, what type and what color will be the tabs on the top of the screen.
 */
public abstract class SlidingTabItem {

    /**
     * A title that will be showed in the tab
     */
    protected final CharSequence mTitle;

    /**
     * A color which will be used to show an indicator on selected tab
     */
    protected final int mIndicatorColor;

    /**
     * A fragment that belongs to item
     */
    protected SlidingMainPlansFragment fragment;

    /**
     * Constructor with all parameters
     *
     * @param mTitle title
     * @param mIndicatorColor indicator color
     */
    public SlidingTabItem(CharSequence mTitle, int mIndicatorColor) {
        this.mTitle = mTitle;
        this.mIndicatorColor = mIndicatorColor;
    }

    /**
     * Return the charsequence title that will represent item's tab
     *
     * @return return the item's tab title
     */
    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * Returns the indicator color
     *
     * @return int indicator color resource
     */
    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    /**
     * Subclasses build the tab's page here. This does not assign the fragment field.
     */
    protected abstract Fragment createFragment();

    /**
     * Returns null until the fragment field has been assigned, because nothing in this class sets
     * it.
     */
    public SlidingMainPlansFragment getFragment() {
        return fragment;
    }

    /**
     * The fragment field must be set before this call, or it throws a NullPointerException.
     */
    protected void setChangeLocationListener(SlidingMainPlansFragment.OnChangeLocationListener listener){
        fragment.setOnChangeLocationListener(listener);
    }
}
