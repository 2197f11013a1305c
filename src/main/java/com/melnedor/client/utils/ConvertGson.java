/*
 * Converts Gson tree objects into org.json objects by writing them to JSON text with Gson and
 * parsing that text back with org.json.
 */
package com.melnedor.client.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertGson {

    public static final JSONObject parseFromJsonObjectToJSONObject(JsonObject jsonObject) throws JSONException {
        Gson gson = new Gson();
        String jsonString = gson.toJson(jsonObject);
        // A JSONException from the parse propagates to the caller.
        return new JSONObject(jsonString);
    }

    public static final JSONArray parseFromJsonArrayToJSONArray(JsonArray jsonArray) throws JSONException {
        Gson gson = new Gson();
        String jsonString = gson.toJson(jsonArray);
        return new JSONArray(jsonString);
    }
}
