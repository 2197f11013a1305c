/*
 * Paged list adapter for a mixed feed of user notifications with two row kinds. A type value of 0
 * is a new favourite shown in a FavouriteView, and 1 is a rating of a place shown in an
 * AssessmentView. getItemViewType reads this value from each NotificationResult, so the list only
 * hands back recycled views of the same kind, and each holder fills only the field for its kind.
 * getView inflates per kind, buildData fills the row on every bind from models built by
 * getFavourite or getAssessment, and denounce taps go to the listener. addItems and clear support
 * paging.
 */
package com.melnedor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnedor.client.R;
import com.melnedor.client.model.Assessment;
import com.melnedor.client.model.Favourite;
import com.melnedor.client.model.NotificationResult;
import com.melnedor.client.ui.AssessmentView;
import com.melnedor.client.ui.FavouriteView;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.liblib.adapters.paginator.DecorableBaseAdapter;
import com.melnedor.liblib.utils.LogD;

import java.util.Calendar;
import java.util.List;

public class MessageUsersAdapter extends DecorableBaseAdapter {
    private final Context context;
    /**
     * Returned by getViewTypeCount, so it has to equal the number of distinct type values used
     * below.
     */
    private final int TOTAL_ITEMS = 2;
    /**
     * These constants must equal the values returned by getType().getValue() on each
     * NotificationResult.
     */
    private static final int NEW_FAVOURITE = 0;
    private static final int NEW_RATING_PLACE = 1;
    private List<NotificationResult> mItems;
    private LayoutInflater mInflater;
    private GoDenounceListener listener;

    public MessageUsersAdapter(Context context, List<NotificationResult> items, GoDenounceListener listener) {
        this.context = context;
        this.mItems = items;
        this.listener = listener;
        // Fetched once here rather than on each getView call.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public NotificationResult getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Computed before the recycling check because both inflation and binding depend on it;
        // only the values 0 and 1 have a layout here.
        int type = getItemViewType(position);
        if (convertView == null) {

            holder = new ViewHolder();
            switch (type) {
                case NEW_FAVOURITE:
                    // Inflated with a null parent, unlike the other adapters, so root layout
                    // parameters declared in the XML are not applied.
                    convertView = mInflater.inflate(R.layout.message_favourite_item, null);
                    holder.favouriteView = (FavouriteView) convertView.findViewById(R.id.favourite);
                    break;
                case NEW_RATING_PLACE:
                    convertView = mInflater.inflate(R.layout.assessment_item, null);
                    holder.assessmentView = (AssessmentView) convertView.findViewById(R.id.assessment);
                    // Set only once, when the row is created; this works after recycling because
                    // the callback receives the Assessment from the view rather than a position.
                    holder.assessmentView.setOnDenounceListener(new AssessmentView.OnDenounceListener() {
                        @Override
                        public void denounceAssessment(final Assessment assessment) {
                            LogD.d("X-NET", "Pulsado, para denunciar a [" + assessment.getNameUser() + "]");
                            listener.setGoDenounce(assessment);


                        }
                    });
                    break;
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        buildData(holder, type, getItem(position));

        return convertView;
    }

    private void buildData(ViewHolder holder, int type, NotificationResult notification) {
        switch (type) {
            case NEW_FAVOURITE:
                holder.favouriteView.setFavourite(getFavourite(notification));
                break;
            case NEW_RATING_PLACE:
                holder.assessmentView.setAssessment(getAssessment(notification));
                break;
        }
    }

    /**
     * Maps a rating notification to an Assessment: full date and time, title, comment as body,
     * rating, the consumer's nickname, and the notification id as place id. The consumer must be
     * non-null; its media may be null.
     */
    private Assessment getAssessment(NotificationResult notification) {
        Assessment assessment = new Assessment();
        Calendar cal = Calendar.getInstance();
        cal.setTime(notification.getCreatedAt().getDate());
        assessment.setDate(CalendarUtils.getDateInFormatYYYYMMDDHHmmss(cal));
        assessment.setTitle(notification.getTitle());
        assessment.setBody(notification.getComment());
        assessment.setRating(notification.getRating());
        assessment.setNameUser(notification.getConsumer().getNickname());
        // A consumer may come without media, as on favourites: the row then has no image.
        if (notification.getConsumer().getMedia() != null) {
            assessment.setImageUser(notification.getConsumer().getMedia().getAvatar());
        }
        assessment.setPlaceId(notification.getId());
        return assessment;
    }

    /**
     * Unlike MessageFavouriteAdapter, the body is a fixed title string and the name is the
     * consumer's nickname rather than a place name. Both the media and the avatar may be null.
     */
    private Favourite getFavourite(NotificationResult notification) {
        Favourite fav = new Favourite();
        Calendar cal = Calendar.getInstance();
        cal.setTime(notification.getCreatedAt().getDate());
        fav.setDate(CalendarUtils.getDateInFormatDDMMYYYY(cal));
        fav.setTime(CalendarUtils.getDateInFormatHHmmss(cal));
        if (notification.getConsumer().getMedia() != null) {

            if (notification.getConsumer().getMedia().getAvatar() != null) {
                fav.setImageUser(notification.getConsumer().getMedia().getAvatar());
            }
        }
        fav.setNameUser(notification.getConsumer().getNickname());
        fav.setBody(context.getResources().getString(R.string.favourite_tittle));
        return fav;
    }


    private class ViewHolder {
        FavouriteView favouriteView;
        AssessmentView assessmentView;
    }

    @Override
    public void addItems(List items) {
        // Elements are cast one by one, so a foreign type throws ClassCastException after earlier
        // elements were already added.
        for (int i = 0; i < items.size(); i++) {
            mItems.add((NotificationResult) items.get(i));
        }
        LogD.i("scarabantes", "Items size: " + items.size());
    }

    @Override
    public void clear() {
        mItems.clear();
    }


    @Override
    public int getViewTypeCount() {
        return TOTAL_ITEMS;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for a position past the end or an empty list; for example, with 3 items,
        // position 3 gives -1, while an item whose type value is 1 gives NEW_RATING_PLACE.
        return mItems.size() > 0 && position < mItems.size() ? mItems.get(position).getType().getValue() : -1;
    }

    public interface GoDenounceListener {
        public void setGoDenounce(Assessment assessment);
    }
}
