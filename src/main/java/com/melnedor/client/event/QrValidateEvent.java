package com.melnedor.client.event;

import com.melnedor.liblib.server.ServerEvent;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

/**
 * Bus subscribers match on this class; it carries a response or an error.
 */
public class QrValidateEvent extends ServerEvent {

    public QrValidateEvent(ServerResponse response) {
        super(response);
    }

    public QrValidateEvent(RetrofitError error) {
        super(error);
    }
}
