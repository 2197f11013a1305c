/*
 * Lists "what's red" messages page by page, using fields inherited from
 * MessageWhatsRedMainFragment (mAdapter, notifications, currentPage, listView, emptyView,
 * activity). getWhatsRedMessages builds the endless adapter once. Each page request runs as a
 * background JobMessageWhatsRed. Its MessageWhatsRedEvent reaches the Otto subscriber
 * onLoadWhatsRedMessageFinished, which updates currentPage, switches between list and empty view,
 * and hands the page back to the adapter's handler.
 */
package com.melnedor.client.fragments.message;

import android.view.View;

import com.squareup.otto.Subscribe;
import com.melnedor.client.R;
import com.melnedor.client.adapter.MessageWhatRedAdapter;
import com.melnedor.client.event.MessageWhatsRedEvent;
import com.melnedor.client.fragments.MessageWhatsRedMainFragment;
import com.melnedor.client.job.JobMessageWhatsRed;
import com.melnedor.client.server.PaginatorServerResponse;
import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.adapters.paginator.EndlessResult;
import com.melnedor.liblib.managers.JobQueueManager;

import java.util.ArrayList;
import java.util.List;

public class MessageWhatsRedFragment extends MessageWhatsRedMainFragment {


    public static MessageWhatsRedFragment newInstance() {
        return new MessageWhatsRedFragment();
    }
    @Override
    public void getWhatsRedMessages() {
        // The adapter is built only once and only while attached; later calls keep the existing
        // adapter and the pages it has loaded.
        if (isAdded() && mAdapter == null) {
            mAdapter = new MessageWhatRedAdapter(activity, notifications);
            // Paging starts at currentPage. For each page number the adapter asks for, a
            // background job is queued with the adapter's handler, and the event later carries
            // that handler back.
            endlessListAdapter = new EndlessAsyncListAdapter(activity, mAdapter, currentPage, false) {
                @Override
                protected void requestItemsAsync(int numPage, EndlessResponseHandler handler) {
                    JobQueueManager.getInstance().addJobInBackground(new JobMessageWhatsRed(numPage, handler));
                }
            };

            listView.setAdapter(endlessListAdapter);
        }
    }

    @Subscribe
    public void onLoadWhatsRedMessageFinished(MessageWhatsRedEvent event) {
        if (isAdded()) {
            if (event.getResponse() != null) {
                PaginatorServerResponse paginator = (PaginatorServerResponse) event.getResponse().getData();
                try {
                    // nextPage arrives as text. For example, "3" sets currentPage to 3, while a
                    // non-numeric value leaves currentPage at its previous value.
                    currentPage = Integer.valueOf(paginator.getNextPage());
                } catch (NumberFormatException e) {
                }

                // The empty message shows only when this page has no items and nothing was loaded
                // before; an empty later page still goes to the handler. In the empty case the
                // handler is not given a result.
                if (((List) paginator.getItem()).size() == 0 && notifications.size() == 0) {
                    emptyView.setText(activity.getResources().getString(R.string.messages_no_data_whatsred));
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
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
                // A null response is treated as no data. The list field is replaced, the empty
                // view is shown, and the handler gets a zero count with next page "0" so the
                // pending request still receives an answer.
                notifications = new ArrayList<>();
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                EndlessResult endlessResult = new EndlessResult();
                endlessResult.setFullCount(0);
                endlessResult.setNextPage("0");
                event.getHandler().notifyResult(endlessResult);

            }
        }
    }
}
