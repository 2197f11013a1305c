/*
 * Shows (label, checked) pairs as text rows from multiselector_listview_item. Checked rows are
 * black with a check_on icon on the right, and unchecked rows are light gray with no icon. The
 * adapter only reads the pairs. Because Pair is immutable, changing one means replacing that
 * element in the list before refreshing.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnedor.client.R;

import java.util.ArrayList;

/**
 * ListView version of ui.MultiSelectorListView: one row per (label, checked) pair, same row layout
 * and check rendering. The caller's list is kept, not copied: callers flip a pair themselves and
 * call notifyDataSetChanged.
 */
public class MultiSelectorListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Pair<String, Boolean>> items;

    public MultiSelectorListAdapter(Context context, ArrayList<Pair<String, Boolean>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Pair<String, Boolean> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multiselector_listview_item, parent, false);
        }
        // check_item carries both the label and the check mark, which is shown as its right
        // compound drawable.
        TextView text = (TextView) convertView.findViewById(R.id.check_item);
        text.setText(getItem(position).first);
        // The Boolean is unboxed here, so every pair needs a non-null second value.
        if (getItem(position).second) {
            text.setTextColor(context.getResources().getColor(R.color.black));
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_on, 0);
        } else {
            text.setTextColor(context.getResources().getColor(R.color.gray_light));
            // Both branches set colour and drawable, so a recycled row never keeps the look of the
            // row it showed before.
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }
}
