/*
 * Wraps one reply of the JSON API. The constructor reads every field once and the object never
 * changes afterwards, so callers check isSuccess before casting getData to the shape they expect.
 */
package com.melnedor.client.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of the legacy JSON API: {"status": "OK"|"KO", "code", "message", "data"}. The data is
 * kept as the raw org.json value (JSONObject, JSONArray or a plain value), or null.
 */
public class ApiResponse {

    /**
     * Compared with equals, so any other status counts as failure, including "KO", "ok" or null.
     */
    private static final String STATUS_OK = "OK";

    private final String status;
    private final int code;
    private final String message;
    private final Object data;

    /**
     * A reply without "status" is not an envelope and throws JSONException.
     */
    public ApiResponse(JSONObject json) throws JSONException {
        status = json.getString("status");
        // optInt gives 0 when "code" is missing or not a number, so 0 cannot be told apart from an
        // absent code.
        code = json.optInt("code");
        // isNull is true both for a missing key and for JSON null, so either case gives null here.
        message = json.isNull("message") ? null : json.getString("message");
        data = json.isNull("data") ? null : json.get("data");
    }

    public boolean isSuccess() {
        return STATUS_OK.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "status='" + status + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
