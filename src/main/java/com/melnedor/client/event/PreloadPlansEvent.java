package com.melnedor.client.event;

import com.melnedor.liblib.server.ServerEvent;
import com.melnedor.liblib.server.ServerResponse;

import retrofit.RetrofitError;

/**
 * Bus subscribers match on this class; it carries a response or an error.
 */
public class PreloadPlansEvent extends ServerEvent {

    public PreloadPlansEvent(ServerResponse response) {
        super(response);
    }

    public PreloadPlansEvent(RetrofitError error) {
        super(error);
    }

}
