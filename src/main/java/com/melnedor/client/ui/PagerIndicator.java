/*
 * A horizontal row of dot images, one per page, with one dot shown as selected. setItemCount
 * rebuilds the dots and selects the first. setSelectedPosition moves the highlight, remembering
 * the last dot so it can be reset.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnedor.client.R;

public class PagerIndicator extends LinearLayout {

	private static final int UNSELECTED_RES = R.drawable.news_promos_pager_unselected;
	private static final int SELECTED_RES = R.drawable.news_promos_pager_selected;

	/**
	 * Given in dp and converted per device; it is applied on both the left and right of each dot.
	 */
	private static final int MARGIN = 4;

	private ImageView previousSelected;

	public PagerIndicator(Context context) {
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setItemCount(int total) {
		// Rebuilds the dots from scratch and then marks the first one selected, if there is one.
		removeAllViews();
		// One LayoutParams object is shared by all the dots, so they all get the same size and
		// margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final int margin = fromDpToPixel(getContext(), MARGIN);
		params.setMargins(margin, 0, margin, 0);
		for (int i = 0; i < total; i++) {
			ImageView dotImage = new ImageView(getContext());
			dotImage.setImageResource(UNSELECTED_RES);
			dotImage.setLayoutParams(params);
			addView(dotImage);
		}
		if (total > 0)
			setSelectedPosition(0);
	}

	/**
	 * The position must be from 0 to the child count minus 1; otherwise getChildAt returns null
	 * and setImageResource throws a NullPointerException.
	 */
	public void setSelectedPosition(int position) {
		ImageView view = (ImageView) this.getChildAt(position);
		view.setImageResource(SELECTED_RES);
		if (previousSelected != null)
			previousSelected.setImageResource(UNSELECTED_RES);
		previousSelected = view;
	}

	/**
	 * Rounds to the nearest pixel: 4 dp at density 1.5 gives 6.0 + 0.5, which is 6; at density
	 * 2.625 it gives 10.5 + 0.5, which is 11.
	 */
	public int fromDpToPixel(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
