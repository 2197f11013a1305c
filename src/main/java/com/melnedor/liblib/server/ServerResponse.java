/*
 * Holds the JSON envelope that every server call returns, filled in by Gson.
 */
package com.melnedor.liblib.server;

import com.google.gson.annotations.SerializedName;

/**
 * The server envelope {status, code, message, data}; data is read as T.
 */
public class ServerResponse<T> {

    /**
     * Gson fills these fields by reflection; keys missing from the JSON leave code at 0 and
     * message and data at null, and "status" is not mapped, so it is ignored.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
