/*
 * Holds the outcome of a paged request: either a ServerResponse or a RetrofitError, plus the
 * EndlessAsyncListAdapter.EndlessResponseHandler supplied with it. Each constructor sets only one
 * of response or error and leaves the other null. A receiver can therefore test which one is
 * present. It does not extend ServerEvent, and setResponse lets the response be replaced after
 * construction.
 */
package com.melnedor.client.event;

import com.melnedor.liblib.adapters.paginator.EndlessAsyncListAdapter;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class PaginatorServerEvent {
    private ServerResponse response;
    private RetrofitError error;
    private EndlessAsyncListAdapter.EndlessResponseHandler handler;


    public PaginatorServerEvent(ServerResponse response, EndlessAsyncListAdapter.EndlessResponseHandler handler) {
        this.response = response;
        this.handler = handler;
    }

    public PaginatorServerEvent(RetrofitError error, EndlessAsyncListAdapter.EndlessResponseHandler handler) {
        this.error = error;
        this.handler = handler;
    }

    public RetrofitError getError() { return error; }

    public EndlessAsyncListAdapter.EndlessResponseHandler getHandler() { return handler; }

    public ServerResponse getResponse() { return response; }

    public void setResponse(ServerResponse response) {
        this.response = response;
    }


}
