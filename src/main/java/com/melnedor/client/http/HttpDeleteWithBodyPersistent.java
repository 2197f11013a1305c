/*
 * Sends a DELETE that can carry a body. It inherits the POST request's headers and entity support,
 * and only the reported method changes.
 */
package com.melnedor.client.http;

import android.content.Context;

public class HttpDeleteWithBodyPersistent extends HttpPostPersistent {

    public HttpDeleteWithBodyPersistent(Context context, String url) {
        super(context, url);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
