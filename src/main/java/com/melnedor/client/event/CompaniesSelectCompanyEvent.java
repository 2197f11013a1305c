/*
 * Holds either a ServerResponse or a RetrofitError in the ServerEvent base. Each outcome has its
 * own constructor, and the type tells this result apart from other events.
 */
package com.melnedor.client.event;

import com.melnedor.liblib.server.ServerEvent;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

public class CompaniesSelectCompanyEvent extends ServerEvent {

    public CompaniesSelectCompanyEvent(ServerResponse response) {
        super(response);
    }

    public CompaniesSelectCompanyEvent(RetrofitError error) {
        super(error);
    }
}
