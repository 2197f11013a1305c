/*
 * Loads the plan categories with a GET to API_CATEGORY_LIST and gives the parsed list to the
 * caller's handler.
 */
package com.melnedor.client.managers;

import android.content.Context;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.managers.asyncrequest.AsyncRequestHttpManagerLibrary;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.client.parsers.CategoryParser;
import com.melnedor.liblib.constants.ApiConstants;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryManager {

    /**
     * The handler receives the category tree as a List of Category, children included.
     */
    public static void getPlanCategories(Context context, AsyncHandlerCheckErrorsLibrary handler) {
        new AsyncRequestHttpManagerLibrary(context, ApiConstants.API_CATEGORY_LIST, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                try {
                    // Unlike the ratings and favourites responses, the data here must be a JSON
                    // array.
                    return CategoryParser.parseCategoryList((JSONArray) response.getData());
                } catch (ParseException e) {
                    // The ParseException is rewrapped so doWork throws only the JSONException its
                    // signature declares; the message is kept, the cause is not.
                    throw new JSONException(e.getMessage());
                }
            }
        }.executeGetJsonRequest();
    }
}
