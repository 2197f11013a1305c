/*
 * Adds nothing to PaginatorServerEvent. Its two constructors pass either a response or an error,
 * together with the endless-list handler, straight to the base. Its distinct type lets receivers
 * that match on type keep this result apart from other paged results.
 */
package com.melnedor.client.event;

import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class MessageWhatsRedEvent extends PaginatorServerEvent {


    public MessageWhatsRedEvent(ServerResponse response, EndlessAsyncListAdapter.EndlessResponseHandler handler) {
        super(response, handler);
    }

    public MessageWhatsRedEvent(RetrofitError error, EndlessAsyncListAdapter.EndlessResponseHandler handler) {
        super(error, handler);
    }



}
