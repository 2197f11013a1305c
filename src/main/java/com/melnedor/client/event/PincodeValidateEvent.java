package com.melnedor.client.event;

import com.melnedor.liblib.server.ServerEvent;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

/**
 * Bus subscribers match on this class; it carries either a response or an error.
 */
public class PincodeValidateEvent extends ServerEvent {

    public PincodeValidateEvent(ServerResponse response) {
        super(response);
    }

    public PincodeValidateEvent(RetrofitError error) {
        super(error);
    }

}
