/*
 * Builds the drawer rows from parallel resource-id arrays: titles, normal icons and selected
 * icons, all indexed by the same position. The owner calls setSelectedItemMenu and then refreshes
 * the list to move the highlight. badgePosition picks the one row whose badge shows the pending
 * notification count from PreferencesManager.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.ui.MenuOptionView;

/**
 * Drawer rows: one MenuOptionView per title. The header (avatar and name) is a ListView header
 * added by MenuActivity, so positions here are header-less menu indexes. The selected row shows
 * its selected icon; the badge row shows the pending notifications count.
 */
public class MenuAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * titles sets the row count. icons and iconsSelected must be at least as long, or binding a
	 * row past their end throws.
	 */
	private final int[] titles;
	private final int[] icons;
	private final int[] iconsSelected;
	/**
	 * A value that matches no row, such as -1, gives every row a zero badge.
	 */
	private final int badgePosition;
	private int selectedItem = 0;

	public MenuAdapter(Context context, int[] titles, int[] icons, int[] iconsSelected, int badgePosition) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
		this.iconsSelected = iconsSelected;
		this.badgePosition = badgePosition;
	}

	/**
	 * This only stores the index; rows change on their next bind, so notifyDataSetChanged must
	 * follow.
	 */
	public void setSelectedItemMenu(int position) {
		this.selectedItem = position;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Integer getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuOptionView row = (MenuOptionView) convertView;
		if (row == null) {
			// The attribute constructor is the one that inflates the row layout.
			row = new MenuOptionView(context, null);
		}
		// Example: with selectedItem 2, row 2 shows iconsSelected[2] and is marked selected. Every
		// other row shows its icon from icons and is unselected, which also resets recycled rows.
		boolean selected = position == selectedItem;
		row.setMenuText(context.getString(titles[position]));
		row.setMenuIcon(selected ? iconsSelected[position] : icons[position]);
		row.setSelected(selected);
		// Read on every bind, so notifyDataSetChanged refreshes the badge.
		row.setNotifications(position == badgePosition
				? PreferencesManager.getNumPendingNotifications(context) : 0);
		return row;
	}
}
