/*
 * Loads one page of communication notifications as a job and posts it on the event bus. The
 * paginated list handler is not passed to the base class. Instead, both callbacks capture it and
 * carry it inside the event, so the subscriber can hand the page, or the error, back to the list
 * that requested it.
 */
package com.melnedor.client.job;

import com.melnedor.client.event.MessageCommunicationsClientEvent;
import com.melnedor.client.managers.MessageManager;
import com.melnedor.client.model.NotificationResult;
import com.melnedor.client.server.PaginatorServerResponse;
import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.server.ServerResponse;

import java.util.List;

import retrofit.RetrofitError;

public class JobMessageCommunications extends CustomJob {

    public JobMessageCommunications(final int numPage,
                                    EndlessAsyncListAdapter.EndlessResponseHandler handler) {
        super(new Executor() {
                  @Override
                  public void execute() {
                      ServerResponse<PaginatorServerResponse<List<NotificationResult>>> response = MessageManager.getMessageCommunications(numPage);
                      BusManager.getInstance().post(new MessageCommunicationsClientEvent(response, handler));
                  }
              },
                new OnFailureError() {
                    @Override
                    public void onFailureErrorListener(RetrofitError error) {
                        // Both callbacks post the same event class; they differ only in carrying
                        // the response or the error.
                        BusManager.getInstance().post(new MessageCommunicationsClientEvent(error, handler));

                    }
                }
        );
    }
}
