/*
 * Fetches the favourites of one place asynchronously and hands the parsed list to an
 * AsyncHandlerCheckErrorsLibrary.
 */
package com.melnedor.client.managers;

import android.content.Context;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.managers.asyncrequest.AsyncRequestHttpManagerLibrary;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.client.parsers.FavouriteParser;
import com.melnedor.liblib.constants.ApiConstants;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteManager {

    /**
     * GET "places/favourites/{placeId}". The handler receives an ArrayList of Favourite read from
     * the "list" of the data.
     */
    public static void getFavourites(Context context, String placeId, AsyncHandlerCheckErrorsLibrary handler) {
        // Example: placeId "42" gives API_PLACES_FAVOURITES + "/42". The id is appended exactly as
        // given.
        String url = ApiConstants.API_PLACES_FAVOURITES + "/" + placeId;
        new AsyncRequestHttpManagerLibrary(context, url, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                try {
                    // The data must be a JSON object. ParseException is rewrapped as JSONException
                    // so doWork keeps its declared exception type.
                    return FavouriteParser.parseFavourites((JSONObject) response.getData());
                } catch (ParseException e) {
                    throw new JSONException(e.getMessage());
                }
            }
        }.executeGetJsonRequest();
    }
}
