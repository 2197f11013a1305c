/*
 * Holds either a ServerResponse or a RetrofitError in the ServerEvent base. Each outcome has its
 * own constructor, and its distinct type separates it from other server events.
 */
package com.melnedor.client.event;

import com.melnedor.liblib.server.ServerEvent;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class CompaniesGetSelectedCompanyInfoEvent extends ServerEvent {

    public CompaniesGetSelectedCompanyInfoEvent(ServerResponse response) {
        super(response);
    }

    public CompaniesGetSelectedCompanyInfoEvent(RetrofitError error) {
        super(error);
    }
}
