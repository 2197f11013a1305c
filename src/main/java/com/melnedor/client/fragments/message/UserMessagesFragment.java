/*
 * Shows a user's message list page by page and lets a row start a denounce report. newInstance
 * stores the client id and app type as arguments; onCreateView reads them and finds the progress
 * bar and empty view. onActivityCreated finds the list and registers with the bus, and onResume
 * builds the endless adapter once. Each page is fetched by a background JobMessageCommunications.
 * The resulting MessageCommunicationsClientEvent is handled in onLoadMessageFavoritesFinished,
 * which hides the progress bar, updates currentPage and either shows the empty view or passes the
 * page to the adapter's handler. Denounce taps from rows come back through setGoDenounce.
 */
package com.melnedor.client.fragments.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.melnedor.client.DenounceActivity;
import com.melnedor.client.R;
import com.melnedor.client.adapter.MessageUsersAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.enums.AppType;
import com.melnedor.client.event.MessageCommunicationsClientEvent;
import com.melnedor.client.job.JobMessageCommunications;
import com.melnedor.client.model.Assessment;
import com.melnedor.client.model.NotificationResult;
import com.melnedor.client.server.PaginatorServerResponse;
import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.adapters.paginator.EndlessResult;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;
import java.util.List;

public class UserMessagesFragment extends Fragment implements MessageUsersAdapter.GoDenounceListener {

    public static final String TAG = UserMessagesFragment.class.getSimpleName();
    private ListView listView;
    private Activity activity;
    private ProgressBar progressBar;
    private TextView emptyView;
    private View v;
    private MessageUsersAdapter mAdapter;
    /**
     * Page the endless adapter starts from, updated from each response's next page.
     */
    private int currentPage = 0;
    /**
     * Backing list handed to MessageUsersAdapter when go() creates it.
     */
    private List<NotificationResult> notificationResults = new ArrayList<>();
    private AppType appType;
    private String clientId;
    private EndlessAsyncListAdapter endlessListAdapter;

    /**
     * The keys "notificationUser" and "appType" must match the reads in onCreateView. The app type
     * travels as its int code and is turned back into an AppType with AppType.from.
     */
    public static Fragment newInstance(String clientId, AppType appType) {
        final Fragment f = new UserMessagesFragment();
        Bundle args = new Bundle();
        args.putString("notificationUser", clientId);
        args.putInt("appType", appType.getType());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context used when go() builds the adapters.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_messages_list_layout, container, false);
        clientId = getArguments().getString("notificationUser");
        appType = AppType.from(getArguments().getInt("appType"));
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        emptyView = (TextView) v.findViewById(R.id.no_data_message);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // getView() is only set after onCreateView returns, so the list is looked up here rather
        // than there. Registered from here until onDestroyView, so page results posted while
        // paused are still delivered here.
        findViews();
        BusManager.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but go() builds the adapter only when none exists, so repeated
        // resumes keep the pages already loaded.
        go();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated; bus events posted after this point no
        // longer reach this fragment.
        BusManager.getInstance().unregister(this);
    }

    private void findViews() {
        listView = (ListView) getView().findViewById(R.id.list_view);
    }

    private void go() {
        // This guard keeps a single adapter for the fragment's lifetime.
        if (mAdapter == null) {
            mAdapter = new MessageUsersAdapter(activity, notificationResults, this);
            endlessListAdapter = new EndlessAsyncListAdapter(activity, mAdapter, currentPage, false) {
                @Override
                protected void requestItemsAsync(int numPage, EndlessResponseHandler handler) {
                    // Each page the adapter asks for is queued as a background job carrying the
                    // adapter's handler, which the event hands back.
                    JobQueueManager.getInstance().addJobInBackground(new JobMessageCommunications(numPage, handler));
                }
            };

            listView.setAdapter(endlessListAdapter);
        }
    }

    @Subscribe
    public void onLoadMessageFavoritesFinished(MessageCommunicationsClientEvent event) {
        // The progress bar is hidden before the isAdded check, so it goes away even when the rest
        // of the result is ignored.
        progressBar.setVisibility(View.GONE);
        if (isAdded()) {
            if (event.getResponse() != null) {
                PaginatorServerResponse paginator = (PaginatorServerResponse) event.getResponse().getData();
                try {
                    // A non-numeric nextPage leaves currentPage unchanged; for example, "2" sets
                    // it to 2.
                    currentPage = Integer.valueOf(paginator.getNextPage());
                } catch (NumberFormatException e) {
                }

                // The empty view shows only when this page and everything loaded so far are empty,
                // and in that case the handler is not given a result.
                if (((List) paginator.getItem()).size() == 0 && notificationResults.size() == 0) {
                    loadViewNoPlan();
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    EndlessResult endlessResult = new EndlessResult();
                    endlessResult.setFullCount(paginator.getTotalItems());
                    endlessResult.setNextPage(paginator.getNextPage());
                    endlessResult.setResult((List) paginator.getItem());

                    event.getHandler().notifyResult(endlessResult);
                }
            } else {
                // A null response counts as no data. The list field is replaced, the empty view is
                // shown, and the handler gets a zero count with next page "0".
                notificationResults = new ArrayList<NotificationResult>();
                loadViewNoPlan();

                EndlessResult endlessResult = new EndlessResult();
                endlessResult.setFullCount(0);
                endlessResult.setNextPage("0");
                event.getHandler().notifyResult(endlessResult);

            }
        }
    }

    @Override
    public void setGoDenounce(Assessment assessment) {
        // Records the denounce action, then opens DenounceActivity with the client id, the
        // assessment's place id and the app type code.
        ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Messages", "act_messages_denounce");
        LogD.d("X-NET", "Denunciemos a [" + assessment.getNameUser() + "]");
        Intent intent = new Intent(getActivity(), DenounceActivity.class);
        Bundle b = new Bundle();
        b.putString("clientId", clientId);
        b.putString("place", assessment.getPlaceId());
        b.putInt("appType", appType.getType());
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * Shows the empty message in place of the list and does nothing once the fragment is detached.
     */
    protected void loadViewNoPlan() {
        if (isAdded()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

}
