/*
 * Single-choice list of categories: each row shows a name, its children text and a checkbox.
 * itemChecked holds the one chosen position, or -1 when none is chosen. Tapping a checkbox stores
 * that row's position and redraws every row, so only that row stays checked. With a single
 * category the checkbox is disabled and drawn checked, but itemChecked is left as it was.
 */
package com.melnedor.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.model.Category;

import java.util.List;

public class CategoriesListAddPlanAdapter extends BaseAdapter {

	private Activity activity;
	private List<Category> items;

	/**
	 * -1 means no selection; isItemChecked and getItemChecked expose this to callers.
	 */
	private int itemChecked = -1;

	public CategoriesListAddPlanAdapter(Activity activity, List<Category> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, the list is not null-checked, so it must be non-null.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.single_selector, parent, false);

			holder.txtOption = (TextView) convertView.findViewById(R.id.txt_option);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txt_description);
			holder.chkOption = (CheckBox) convertView.findViewById(R.id.chk_option);
			holder.mainLayout = convertView.findViewById(R.id.main_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtOption.setText(items.get(position).getName());
		holder.txtDescription.setText(items.get(position).getChilds());

		// With one category the box is forced on and locked. Unless selectedCategory was called,
		// itemChecked stays -1 and isItemChecked returns false even though the box appears
		// checked.
		if(items.size()>1){
			holder.chkOption.setEnabled(true);
			
			if (itemChecked == position) {
				holder.chkOption.setChecked(true);
	    	} else{
	    		holder.chkOption.setChecked(false);
	    	}
		}else{
			holder.chkOption.setEnabled(false);
			holder.chkOption.setChecked(true);
		}
		
		holder.chkOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The final position is recaptured on each bind, so a recycled row records its
				// current index; the refresh then unchecks the previously selected row.
				itemChecked = position;
				notifyDataSetChanged();
			}
		});
    	

		return convertView;
	}

	public class ViewHolder {
		public TextView txtOption;
		public TextView txtDescription;
		public CheckBox chkOption;
		public View mainLayout;
	}
	
	/**
	 * Sets the selection without calling notifyDataSetChanged, so visible rows change only on the
	 * next redraw.
	 */
	public void selectedCategory(int position) {
		itemChecked = position;
	}
	
	private int getDpInPixels(int dp) {
		Resources r = activity.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	public int getItemChecked() {
		return itemChecked;
	}

	public boolean isItemChecked() {
		return itemChecked != -1;
	}

}
