/*
 * A vertical list of toggleable text rows built from label and flag pairs. Tapping a row flips its
 * flag in the caller's own ArrayList, restyles the row and passes the row index to the listener. A
 * thin divider separates neighbouring rows.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;

import java.util.ArrayList;

public class MultiSelectorListView extends LinearLayout {

	/**
	 * Kept for inflation and for resource lookups in the click handlers.
	 */
	private Context context;
	private OnCheckItemListener listener;

	public MultiSelectorListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MultiSelectorListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		init();
	}

	public MultiSelectorListView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.context = context;
		init();
	}

	public void init() {
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.edittext_bg_white_with_gray_rounded_border);
	}

	/**
	 * Rows are added after any existing children. The same list object is held by every click
	 * handler and updated in place, so the caller reads the current selection from it; the
	 * listener gets only the position.
	 */
	public void setItems(final ArrayList<Pair<String, Boolean>> items) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Divider height comes from a dimension resource, converted to whole pixels by the int
		// cast.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.divider_default_heigth));
		for (int i = 0; i < items.size(); i++) {
			// A null parent means the row root's own layout params are dropped; params is supplied
			// at addView instead.
			View v = inflater.inflate(R.layout.multiselector_listview_item, null);
			final TextView text = (TextView) v.findViewById(R.id.check_item);
			text.setText(items.get(i).first);
			checkStateSelectedItem(text, items.get(i).second);
			// The anonymous listener needs an effectively final copy, so each row keeps its own
			// index.
			final int finalI = i;
			text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Pair is immutable, so a new Pair replaces the entry: ("Tue", false) becomes
					// ("Tue", true).
					items.set(finalI, new Pair<String, Boolean>(items.get(finalI).first, !items.get(finalI).second));
					checkStateSelectedItem(text, items.get(finalI).second);
					if (listener != null) {
						listener.onCheckedItem(finalI);
					}
				}
			});
			addView(v, params);
			// Dividers go only between rows, so n items give n - 1 dividers, and an empty list
			// adds nothing.
			if (i != items.size() - 1) {
				ImageView line = new ImageView(context);
				line.setBackgroundColor(context.getResources().getColor(R.color.gray_lighter));
				addView(line, lp);
			}
		}
	}

	/**
	 * Selected rows get black text and the check drawable on the right; unselected rows get
	 * lighter gray text and no drawables.
	 */
	private void checkStateSelectedItem(TextView text, boolean isSelected) {
		if (isSelected) {
			text.setTextColor(context.getResources().getColor(R.color.black));
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.check_on), null);
		} else {
			text.setTextColor(context.getResources().getColor(R.color.gray_light));
			text.setCompoundDrawables(null,null,null,null);
		}
	}
	
	/**
	 * Called after the list entry and the row style have already been updated.
	 */
	public interface OnCheckItemListener {
		public void onCheckedItem(int position);
	}
	
	public void setOnCheckItemListener(OnCheckItemListener listener) {
		this.listener = listener;
	}
}
