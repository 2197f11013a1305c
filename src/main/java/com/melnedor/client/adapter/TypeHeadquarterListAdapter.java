/*
 * Adapts a TypeHeadquarterList to single-line framework rows that show each TypeHeadquarter's
 * name. Count and items come straight from the list's size and get, so positions equal list
 * indexes. This lets the ListView's own listener call getItem to fetch the tapped type.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnedor.client.model.TypeHeadquarter;
import com.melnedor.client.model.TypeHeadquarterList;

/**
 * One row per place type name, in list order; clicks are handled by the ListView's listener.
 */
public class TypeHeadquarterListAdapter extends BaseAdapter {
    private final Context context;
    private final TypeHeadquarterList types;

    public TypeHeadquarterListAdapter(Context context, TypeHeadquarterList types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return types != null ? types.size() : 0;
    }

    @Override
    public TypeHeadquarter getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
