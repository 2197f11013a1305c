/*
 * Loads and updates the client's profile through AsyncRequestHttpManagerLibrary requests, each
 * with a doWork that parses the response data through CokeUserParser. A GET to "client" gives a
 * CokeUser, a PUT of the avatar to "client" gives the updated CokeUser, and a GET to a
 * caller-given url gives an edit url. Parse failures give an empty CokeUser or an empty string
 * instead of an exception.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.util.Pair;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.managers.asyncrequest.AsyncRequestHttpManagerLibrary;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.parsers.CokeUserParser;
import com.melnedor.liblib.utils.LogD;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {
	private static final String TAG = ProfileManager.class.getSimpleName();

	public static void getProfileClientInfo(Context context, AsyncHandlerCheckErrorsLibrary handler) {
		new AsyncRequestHttpManagerLibrary(context, "client", handler) {

			@Override
			public Object doWork(ApiResponse response) throws JSONException {
				LogD.d(TAG, response.toString());
				// This cast sits outside the try, so data that is not a JSONObject is not turned
				// into an empty CokeUser.
				JSONObject jsonClient = (JSONObject) response.getData();
				CokeUser client;
				try {
					client = CokeUserParser.parseCokeUser(jsonClient);
				} catch (ParseException e1) {
					client = new CokeUser();
				}
				return client;
			}
		}.executeGetJsonRequest();

	}

	public static void uploadAvatarUserClientProfile(Context context, final CokeUser cokeUser, AsyncHandlerCheckErrorsLibrary handler) {
		List<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		// The only field sent is "avatar", taken from cokeUser.getAvatar().
		params.add(new Pair<String, Object>("avatar", cokeUser.getAvatar()));
		new AsyncRequestHttpManagerLibrary(context, "client", params, handler) {

			@Override
			public Object doWork(ApiResponse response) throws JSONException {
				LogD.d(TAG, response.toString());
				CokeUser client;
				try {
					// Here the cast is inside the try, so a non-object response, like a
					// ParseException, gives an empty CokeUser.
					client = CokeUserParser.parseCokeUser((JSONObject) response.getData());
				} catch (ParseException e1) {
					client = new CokeUser();
				} catch (ClassCastException e) {
					client = new CokeUser();
				}
				return client;
			}
		}.executePutJsonRequest();
	}

	public static void getEditProfileInfo(Context context, String url, AsyncHandlerCheckErrorsLibrary handler) {
		new AsyncRequestHttpManagerLibrary(context, url, handler) {

			@Override
			public Object doWork(ApiResponse response) throws JSONException {
				LogD.d(TAG, response.toString());
				JSONObject jsonClient = (JSONObject) response.getData();
				String editUrl = "";
				try {
					// The edit url stays "" when CokeUserParser throws a ParseException.
					editUrl = CokeUserParser.parseEditCokeUserUrl(jsonClient);
				} catch (ParseException e1) {
				}
				return editUrl;
			}
		}.executeGetJsonRequest();

	}


}
