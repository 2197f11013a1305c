/*
 * Lists PlanType entries in two-line framework rows, with the name above the description. Each
 * bind attaches a new click listener that captures that row's position. A tap then reports the
 * index into planTypes to the OnItemClickListener given at construction, and the caller looks up
 * the item itself.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnedor.client.model.PlanType;

import java.util.List;

/**
 * One row per plan type (name and description); a tapped row is reported by its position in the
 * given list.
 */
public class PlanTypeAdapter extends BaseAdapter {
    private final Context context;
    private final List<PlanType> planTypes;
    private final OnItemClickListener listener;

    public PlanTypeAdapter(Context context, List<PlanType> planTypes, OnItemClickListener listener) {
        this.context = context;
        this.planTypes = planTypes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return planTypes != null ? planTypes.size() : 0;
    }

    @Override
    public PlanType getItem(int position) {
        return planTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PlanType planType = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(planType.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(planType.getDescription());
        // A fresh listener is set on every bind, replacing the one on a recycled row, so the
        // reported position always matches the data now shown. A clickable row view takes the
        // touch, so a ListView item-click listener is not called for these rows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Called on the main thread with the 0-based position within planTypes.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
