/*
 * Paged list adapter for favourite notifications. On every bind it turns a NotificationFavourites
 * into a Favourite model and shows it in the row's FavouriteView. addItems appends a page and
 * clear empties the list; both change the list passed to the constructor in place. Neither calls
 * notifyDataSetChanged.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnedor.client.R;
import com.melnedor.client.model.Favourite;
import com.melnedor.client.model.NotificationFavourites;
import com.melnedor.client.ui.FavouriteView;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.liblib.adapters.paginator.DecorableBaseAdapter;
import com.melnedor.liblib.utils.LogD;

import java.util.Calendar;
import java.util.List;

public class MessageFavouriteAdapter extends DecorableBaseAdapter {
    private final Context context;
    private List<NotificationFavourites> mItems;

    public MessageFavouriteAdapter(Context context, List<NotificationFavourites> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, but addItems and clear would fail on it, so paging needs a
        // non-null, modifiable list.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public NotificationFavourites getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_favourite_item, parent, false);
            holder.favouriteView = (FavouriteView) convertView.findViewById(R.id.favourite);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The Favourite is rebuilt on every bind; nothing is cached between scrolls.
        holder.favouriteView.setFavourite(getFavourite(getItem(position)));

        return convertView;
    }

    /**
     * Date and time come from the creation timestamp through CalendarUtils. Name and avatar come
     * from the first place of the plan, so the plan needs at least one place with non-null media;
     * only the avatar may be null. The body is the notification message.
     */
    private Favourite getFavourite(NotificationFavourites notification) {
        Favourite fav = new Favourite();
        Calendar cal = Calendar.getInstance();
        cal.setTime(notification.getCreatedAt().getDate());
        fav.setDate(CalendarUtils.getDateInFormatDDMMYYYY(cal));
        fav.setTime(CalendarUtils.getDateInFormatHHmmss(cal));
        if (notification.getPlan().getPlaceList().get(0).getMedia().getAvatar() != null) {
            fav.setImageUser(notification.getPlan().getPlaceList().get(0).getMedia().getAvatar());
        }
        fav.setNameUser(notification.getPlan().getPlaceList().get(0).getName());
        fav.setBody(notification.getMessage());
        return fav;
    }


    private class ViewHolder {
        FavouriteView favouriteView;

    }


    @Override
    public void addItems(List items) {
        // Each raw element is cast, so an element of another type raises ClassCastException
        // partway through, leaving the earlier elements already appended.
        for (int i = 0; i < items.size(); i++) {
            mItems.add((NotificationFavourites) items.get(i));
        }
        LogD.i("scarabantes", "Items size: " + items.size());
    }

    @Override
    public void clear() {
        mItems.clear();
    }



}
