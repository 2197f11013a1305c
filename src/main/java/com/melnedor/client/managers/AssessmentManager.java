/*
 * Fetches a place's ratings and files complaints against them. It either blocks through the shared
 * NotificationClient or runs asynchronously through AsyncRequestHttpManagerLibrary. The async
 * calls build the URL from ApiConstants and parse the response envelope's data in doWork. They
 * pass the result or any failure to the given AsyncHandlerCheckErrorsLibrary, which decides how
 * errors are handled.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.util.Pair;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.managers.asyncrequest.AsyncRequestHttpManagerLibrary;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.client.model.Assessment;
import com.melnedor.client.model.NotificationClient;
import com.melnedor.client.parsers.AssessmentParser;
import com.melnedor.client.server.ClientServer;
import com.melnedor.liblib.constants.ApiConstants;
import com.melnedor.liblib.server.ServerResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ratings of a place and their complaints.
 */
public class AssessmentManager {

    /**
     * Blocking call for jobs.
     */
    public static ServerResponse<List<Assessment>> getAllRatings(String placeId) {
        // Uses the client held by the ClientServer singleton and returns its ServerResponse as is,
        // on the caller's thread.
        NotificationClient client = ClientServer.getInstance().getClient();
        return client.getAllRatings(placeId);
    }

    /**
     * GET "ratings/place/{placeId}". The handler receives an ArrayList of Assessment read from the
     * "ratingPlace" of the data.
     */
    public static void getAllRatings(Context context, String placeId, AsyncHandlerCheckErrorsLibrary handler) {
        // Example: placeId "42" gives API_PLACES_RATINGS + "/42". The id is appended exactly as
        // given, with no encoding.
        String url = ApiConstants.API_PLACES_RATINGS + "/" + placeId;
        new AsyncRequestHttpManagerLibrary(context, url, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                try {
                    // The envelope's data is expected to be a JSON object here.
                    return AssessmentParser.parseAssessments((JSONObject) response.getData());
                } catch (ParseException e) {
                    // Rewrapping the ParseException keeps doWork within the one exception type it
                    // declares. Only the message is kept, not the cause.
                    throw new JSONException(e.getMessage());
                }
            }
        }.executeGetJsonRequest();
    }

    /**
     * POST "complaint/client/{clientId}/ratingPlace/{placeId}" with the reason text. The handler
     * receives true.
     */
    public static void denounceAssessment(Context context, String reason, String clientId, String placeId,
                                          AsyncHandlerCheckErrorsLibrary handler) {
        // Example: clientId "7" and placeId "42" give API_DENOUNCE_URL_CLIENT_PART + "7/" +
        // API_DENOUNCE_URL_PLACE_PART + "42".
        String url = ApiConstants.API_DENOUNCE_URL_CLIENT_PART + clientId + "/"
                + ApiConstants.API_DENOUNCE_URL_PLACE_PART + placeId;
        List<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
        // The reason is the only body parameter, sent under the DENOUNCE_REASON key.
        params.add(new Pair<String, Object>(ApiConstants.DENOUNCE_REASON, reason));
        new AsyncRequestHttpManagerLibrary(context, url, params, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // The handler receives the envelope's success flag as a Boolean.
                return response.isSuccess();
            }
        }.executePostJsonRequest();
    }
}
