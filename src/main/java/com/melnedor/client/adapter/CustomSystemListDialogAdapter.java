/*
 * Adapts a list of (drawable id, string id) pairs to icon-and-text rows for a system list dialog.
 * getView reuses the framework's select_dialog_item TextView and takes its text from the pair's
 * second value. It puts the pair's first value as the left drawable, so each row position is the
 * same as its list index.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnedor.client.utils.Utils;

import java.util.List;

/**
 * Rows of a system list dialog: each pair is (drawable id, string id), shown as icon and text in
 * the given order, so the dialog's "which" is the index in the list.
 */
public class CustomSystemListDialogAdapter extends BaseAdapter {
    private final Context context;
    private final List<Pair<Integer, Integer>> items;

    public CustomSystemListDialogAdapter(Context context, List<Pair<Integer, Integer>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position.
        return items != null ? items.size() : 0;
    }

    @Override
    public Pair<Integer, Integer> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.select_dialog_item, parent, false);
            // The gap between icon and text is 16 dp, converted to pixels for the screen density.
            // It is set only when a row is created, and recycled rows keep it.
            row.setCompoundDrawablePadding(Utils.convertFromDpToPx(context, 16));
        }
        row.setText(getItem(position).second);
        // first is a drawable resource id. The zeros leave the top, right and bottom empty, and
        // the call replaces any icon a recycled row still had.
        row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).first, 0, 0, 0);
        return row;
    }
}
