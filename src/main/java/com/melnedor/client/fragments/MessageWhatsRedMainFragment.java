/*
 * Abstract base for a tappable list of notifications. It inflates a list layout and registers with
 * the event bus while resumed, and it asks the subclass to load data on every resume through
 * getWhatsRedMessages. A tap reads the notification at that row from the notifications list, which
 * subclasses fill, and acts on its type string. Plan and place notifications go to the
 * DetailNotificationListener set by the host, and URL notifications open a web activity.
 */
package com.melnedor.client.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedor.client.GenericWebActivity;
import com.melnedor.client.R;
import com.melnedor.client.adapter.MessageWhatRedAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.model.NotificationWhatsRed;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.bus.BusManager;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageWhatsRedMainFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The host fragment implements this to show a tapped plan or place. It must be set through
     * setListener before any plan or place row is tapped, because onItemClick calls it directly.
     */
    public static interface DetailNotificationListener {
        public void setOnDetailNotificationPlan(Plan plan);

        public void setOnDetailNotificationPlace(Place place);
    }

    protected static final String TAG = MessageWhatsRedMainFragment.class.getSimpleName();

    protected ListView listView;
    protected TextView emptyView;
    protected MessageWhatRedAdapter mAdapter;
    protected EndlessAsyncListAdapter endlessListAdapter;

    /**
     * onItemClick reads this list by row position, so it must hold the same items, in the same
     * order, as the adapter shown in the list.
     */
    protected List<NotificationWhatsRed> notifications = new ArrayList<NotificationWhatsRed>();
    protected DetailNotificationListener listener;
    protected int currentPage = 0; // Mantiene el estado de la paginación.
    protected Activity activity;

    public void setListener(DetailNotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that loadUrl can build and start its intent from the attached activity.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messages_list_layout, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        emptyView = (TextView) v.findViewById(R.id.no_data_message);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach the fragment only
        // while it is resumed. Each resume then starts a fresh load through the subclass hook.
        BusManager.getInstance().register(this);
        getWhatsRedMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Types are compared without regard to case. Any other type does nothing and pushes no
        // analytics event, and so does a URL notification whose URL is null.
        NotificationWhatsRed notificationWhatsRed = notifications.get(position);
        if (notificationWhatsRed.getType().equalsIgnoreCase("NEW_WHATSRED_PLAN")) {
            // Enviamos algún evento pendiente a GA
            ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Messages",
                    "act_messages_whatsredMsg");
            listener.setOnDetailNotificationPlan(notificationWhatsRed.getPlan());
        } else if (notificationWhatsRed.getType().equalsIgnoreCase("NEW_WHATSRED_PLACE")) {
            // Enviamos algún evento pendiente a GA
            ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Messages",
                    "act_messages_whatsredMsg");
            listener.setOnDetailNotificationPlace(notificationWhatsRed.getPlace());
        } else if (notificationWhatsRed.getType().equalsIgnoreCase("NEW_WHATSRED_URL")) {
            if (notificationWhatsRed.getUrl() != null) {
                // Enviamos algún evento pendiente a GA
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Messages",
                        "act_messages_whatsredMsg");
                loadUrl(notificationWhatsRed.getUrl());
            }
        }

    }

    /**
     * Passes the URL under the "webView" key, with the messages icon and the tutorial turned off.
     * These extras keys must match the ones GenericWebActivity reads.
     */
    private void loadUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("webView", url);
        bundle.putInt("actionBarIcon", R.drawable.ic_menu_messages);
        bundle.putBoolean("showTutorial", false);
        Intent intent = new Intent(activity, GenericWebActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Subclass hook that loads the notifications; it runs on every onResume after bus
     * registration.
     */
    public abstract void getWhatsRedMessages();
}
