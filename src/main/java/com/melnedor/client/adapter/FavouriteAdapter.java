/*
 * Binds a list of Favourite objects to rows inflated from message_favourite_item, each row holding
 * a FavouriteView with id favourite. The adapter keeps the caller's list reference and reads size
 * and items on every call. Changes to that list therefore appear after notifyDataSetChanged.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnedor.client.R;
import com.melnedor.client.model.Favourite;
import com.melnedor.client.ui.FavouriteView;

import java.util.ArrayList;

/**
 * Shows one FavouriteView per favourite, in list order.
 */
public class FavouriteAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Favourite> mItems;

    public FavouriteAdapter(Context context, ArrayList<Favourite> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list means no rows, so getItem is never reached.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Favourite getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_favourite_item, parent, false);
            // The FavouriteView is looked up once per new row and cached as its tag, so recycled
            // rows skip findViewById. The cast below depends on this tag being set.
            convertView.setTag(convertView.findViewById(R.id.favourite));
        }
        ((FavouriteView) convertView.getTag()).setFavourite(getItem(position));
        return convertView;
    }
}
