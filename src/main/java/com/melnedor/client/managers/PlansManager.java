/*
 * Wraps the plan endpoints of the server and turns their JSON into model objects. Each network
 * method builds an AsyncRequestHttpManagerLibrary subclass whose doWork converts the ApiResponse
 * into the result for the caller's handler, and the execute call picks the HTTP verb.
 * managePlanFromJsonToArray and managePlanTypesFromJsonToArray do the parsing through PlanParser,
 * and setLatLngParams and encodeImage prepare request data. getMyPlansClient and getPreloadedPlans
 * instead return a ServerResponse from the NotificationClient held by the ClientServer singleton,
 * with no handler.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.util.Pair;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.managers.asyncrequest.AsyncRequestHttpManagerLibrary;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.client.model.NotificationClient;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.PlanType;
import com.melnedor.client.parsers.PlanParser;
import com.melnedor.client.server.ClientServer;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.client.utils.ImageUtils;
import com.melnedor.liblib.server.ServerResponse;
import com.melnedor.liblib.utils.LogD;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class PlansManager {
	private static final String TAG = PlansManager.class.getSimpleName();

	/**
	 * Parses through PlanParser; a ParseException or ClassCastException is logged and gives an
	 * empty list instead of an exception, while a JSONException still reaches the caller.
	 */
	public static ArrayList<Plan> managePlanFromJsonToArray(JSONArray response) throws JSONException {
		LogD.d(TAG, "managePlanFromJsonToArray:response[" + response.toString() + "] ");
		try {
			ArrayList<Plan> plans = PlanParser.parsePlans(response);
			LogD.d(TAG, "Planes: " + response.toString());
			return plans;
		} catch (ParseException e) {
			LogD.e(TAG, "Error al parsear la fecha");
		} catch (ClassCastException e) {
			LogD.e(TAG, "No es un JSONArray");
		}
		// devuelve una lista vacia si no ha podido formatear
		return new ArrayList<Plan>();
	}

	/**
	 * Sends the plan as JSON with executePostJsonRequest to "plans/client". The plan must have a
	 * non-null schedule, plan type and category, because their getters are called without checks.
	 */
	public static void uploadPlan(Context context, String placeId, final Plan plan, AsyncHandlerCheckErrorsLibrary handler) {
		String startHour = plan.getSchedule().getStartHour();
		String endHour = plan.getSchedule().getEndHour();
		// Start and end dates go through CalendarUtils.getDateInFormatYYYYMMDD, while the hours
		// are sent as the schedule already holds them.
		String startDate = CalendarUtils.getDateInFormatYYYYMMDD(plan.getStart());
		String endDate = CalendarUtils.getDateInFormatYYYYMMDD(plan.getEnd());
		List<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();

		params.add(new Pair<String, Object>("title", plan.getTitle()));
		params.add(new Pair<String, Object>("description", plan.getDescription()));
		params.add(new Pair<String, Object>("price", plan.getPrice()));
		params.add(new Pair<String, Object>("discountPrice", plan.getDiscountPrice()));
		params.add(new Pair<String, Object>("discountPercentage", plan.getDiscountPercentage()));
		params.add(new Pair<String, Object>("days", plan.getSchedule().getStringDays()));
		params.add(new Pair<String, Object>("startHour", startHour));
		params.add(new Pair<String, Object>("endHour", endHour));
		params.add(new Pair<String, Object>("startAt", startDate));
		params.add(new Pair<String, Object>("endAt", endDate));
		params.add(new Pair<String, Object>("over18", plan.isOver18()));
		params.add(new Pair<String, Object>("stock", plan.getStock()));
		params.add(new Pair<String, Object>("urlPromo", plan.getUrlPromo()));
		params.add(new Pair<String, Object>("planType", plan.getPlanType().getId()));
		params.add(new Pair<String, Object>("category", plan.getCategory().getId()));
		params.add(new Pair<String, Object>("onlyFans", plan.isOnlyFans()));
		params.add(new Pair<String, Object>("isRedeemable", plan.isRedeemable()));
		params.add(new Pair<String, Object>("templateOrigin", plan.getTemplateOrigin()));

		// The server gets "places" as an array, so the single placeId is wrapped in a one-element
		// JSONArray.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(placeId);
		params.add(new Pair<String, Object>("places", jsonArray));

		/**
		 * Si el plan no contiene imagen, entonces no la enviamos
		 */
		if (plan.getImage() != null) {
			// A local image path is read and encoded. The "image" field is added only when
			// encoding gives a non-null, non-empty string; otherwise the plan is sent with no
			// image.
			String imageEncode = PlansManager.encodeImage(plan.getImage());
			if (imageEncode != null && !imageEncode.isEmpty()) {
				params.add(new Pair<String, Object>("image", imageEncode));
			}
		} else { // miro cual es la imagen de media y si que tiene la mando
			// With no local image, the media ticket value is sent as "image" as it is, without
			// encoding.
			if (plan.getMedia() != null && plan.getMedia().getTicket() != null) {
				params.add(new Pair<String, Object>("image", plan.getMedia().getTicket()));
			}
		}

		new AsyncRequestHttpManagerLibrary(context, "plans/client", params, handler) {

			@Override
			public Object doWork(ApiResponse response) throws JSONException {
				// The handler gets Boolean true only when the response status is exactly "OK".
				return response.getStatus().equals("OK");
			}
		}.executePostJsonRequest();
	}

	public static void deletePlan(Context context, Plan plan, AsyncHandlerCheckErrorsLibrary handler) {
		List<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		// The plan id is appended to the path, so id "17" gives "plans/client/17". The params list
		// stays empty.
		String url = "plans/client/" + plan.getId();
		new AsyncRequestHttpManagerLibrary(context, url, params, handler) {

			@Override
			public Object doWork(ApiResponse response) throws JSONException {
				LogD.i("xnetdev", "RESPUESTA DELETE PLAN: " + response.toString());
				// The handler's result is the Boolean from response.isSuccess().
				if (response.isSuccess()) {
					return true;
				} else {
					return false;
				}
			}
		}.executeDeleteJsonRequest();
	}

	/**
	 * Issues a GET to "plans/type" and hands the parsed list of plan types to the handler.
	 */
	public static void getPlanTypes(Context context, AsyncHandlerCheckErrorsLibrary handler) {
		new AsyncRequestHttpManagerLibrary(context, "plans/type", handler) {

			@Override
			public Object doWork(ApiResponse response) throws JSONException {
				return managePlanTypesFromJsonToArray(response);
			}
		}.executeGetJsonRequest();
	}

	/**
	 * Returns null, not an empty list, when PlanParser throws a JSONException or ParseException.
	 * The stack trace is printed and the error is not passed on.
	 */
	private static List<PlanType> managePlanTypesFromJsonToArray(ApiResponse response) {
		String TAG = "X-NET::" + PlansManager.class.getSimpleName();
		LogD.d(TAG, "Tipos de planes[" + response.getData().toString() + "]");
		List<PlanType> planTypes = null;
		// This cast sits outside the try, so response data that is not a JSONArray is not caught
		// here.
		JSONArray data = (JSONArray)response.getData();
		try {
			planTypes = PlanParser.parsePlanTypes(data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return planTypes;
	}

    /**
	 * Obtiene los planes que el cliente tiene disponibles por su posicion
	 * @param context
	 * @param latitude latitud en la que se encuentra el cliente
	 * @param longitude longitud en la que se encuentra el cliente
	 * @param handler
	 */
    public static void getPlansClientAround(Context context, double latitude,
                                            double longitude, AsyncHandlerCheckErrorsLibrary handler) {
        String url = "home/client";
        // The coordinates become "lat" and "lon" pairs, which createGetUrl puts into the request
        // url.
        List<NameValuePair> params = setLatLngParams(latitude, longitude);
        url = AsyncRequestHttpManagerLibrary.createGetUrl(url, params);
        LogD.d("X-NET", "Url construida [" + url + "]");
        new AsyncRequestHttpManagerLibrary(context, url, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                LogD.d("X-NET", "response [" + response.toString() + "]");
                // The data is cast to JSONArray before managePlanFromJsonToArray runs, so that
                // method's ClassCastException handling does not cover this cast.
                return managePlanFromJsonToArray((JSONArray) response.getData());
            }
        }.executeGetJsonRequest();
    }

	public static String encodeImage(String fileName) {
		LogD.d("X-NET", "Imagen ruta[" + fileName + "]");
		// Each "//" in the path becomes "/", so "/sdcard//img.jpg" becomes "/sdcard/img.jpg"
		// before the file is passed to ImageUtils.encodeImageBase64.
		String imagePath = fileName.replace("//", "/");
		LogD.d("X-NET", "Imagen ruta[" + imagePath + "] despues");
		return ImageUtils.encodeImageBase64(new File(imagePath));
	}

    private static List<NameValuePair> setLatLngParams(double latitude, double longitude) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // A coordinate equal to 0 is sent as "x" for latitude or "y" for longitude. For example,
        // (40.4, 0) gives lat=40.4 and lon=y.
        if (latitude == 0)
            params.add(new BasicNameValuePair("lat", "x"));
        else
            params.add(new BasicNameValuePair("lat", Double.toString(latitude)));

        if (longitude == 0)
            params.add(new BasicNameValuePair("lon", "y"));
        else
            params.add(new BasicNameValuePair("lon", Double.toString(longitude)));
        return params;
    }

	/**
	 * Returns the ServerResponse of the shared client directly, so the caller gets the result from
	 * this call rather than through a handler.
	 */
	public static ServerResponse<List<Plan>> getMyPlansClient() {
		NotificationClient client = ClientServer.getInstance().getClient();
		return client.getMyPlansClient();
	}

	public static ServerResponse<List<Plan>> getPreloadedPlans() {
		NotificationClient client = ClientServer.getInstance().getClient();
		return client.getPreloadedPlans();
	}

}
