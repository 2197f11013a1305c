/*
 * Adds paging hooks to BaseAdapter. The List is raw, so element types are not checked at compile
 * time.
 */
package com.melnedor.liblib.adapters.paginator;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter that EndlessAsyncListAdapter can page: each loaded page is appended with addItems.
 */
public abstract class DecorableBaseAdapter extends BaseAdapter {

    public abstract void addItems(List items);

    public abstract void clear();
}
