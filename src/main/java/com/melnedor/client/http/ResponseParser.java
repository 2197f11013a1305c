/*
 * Turns an Apache HttpClient response into a string for the JSON parsers.
 */
package com.melnedor.client.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reads HTTP response bodies. Blocking: call it off the main thread.
 */
public class ResponseParser {

    /**
     * Returns the body as UTF-8 text. A response without a body throws IOException.
     */
    public static String parseHttpResponseToString(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new IOException("Response without body: " + response.getStatusLine());
        }
        // UTF-8 is used only when the entity declares no charset. Reading consumes a streamed
        // body, so it can be read only once.
        return EntityUtils.toString(entity, "UTF-8");
    }
}
