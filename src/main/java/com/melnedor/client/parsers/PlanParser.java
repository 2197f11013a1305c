/*
 * Turns org.json plan objects into Plan models, and plan-type objects into PlanType models.
 * parsePlan reads each known key only when it is present and non-null, and copies plain values
 * directly. It hands nested objects to the client, media, schedule, profile, category and places
 * parsers, and reads the three date objects through one shared Gson. parsePlans and parsePlanTypes
 * map arrays element by element, and parsePlan reuses parsePlanType for its planType field. A
 * JSONException from a malformed field stops the whole call, and no partial result is returned.
 */
package com.melnedor.client.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melnedor.client.model.Category;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.DateAt;
import com.melnedor.client.model.Media;
import com.melnedor.client.model.Places;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.PlanType;
import com.melnedor.client.model.Schedule;
import com.melnedor.liblib.utils.LogD;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanParser {

    /**
     * Static and shared by every call; only the startAt, endAt and createdAt objects go through
     * it, and the pattern applies to any Date-typed fields Gson meets inside DateAt.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();


    /**
     * Keeps the array order, and an empty array gives an empty list. The cast throws
     * ClassCastException if an element is not an object, including a JSON null element.
     */
    public static ArrayList<Plan> parsePlans(JSONArray jsonArrayPlans) throws JSONException, ParseException {
        ArrayList<Plan> plans = new ArrayList<Plan>();
        for (int i = 0; i < jsonArrayPlans.length(); i++) {
            JSONObject jsonPlan = (JSONObject) jsonArrayPlans.get(i);
            Plan plan = parsePlan(jsonPlan);
            plans.add(plan);
        }
        return plans;
    }

    /**
     * isNull is true both for a missing key and for JSON null, so either case leaves the matching
     * Plan field at its default.
     */
    public static Plan parsePlan(JSONObject jsonPlan) throws JSONException, ParseException {
        Plan plan = new Plan();
        if (!jsonPlan.isNull("id")) {
            plan.setId(jsonPlan.getString("id"));
        }
        if (!jsonPlan.isNull("expired")) {
            plan.setExpired(jsonPlan.getBoolean("expired"));
        }

        if (!jsonPlan.isNull("client")) {
            JSONObject jsonClient = jsonPlan.getJSONObject("client");
            CokeUser client = CokeUserParser.parseCokeUser(jsonClient);
            plan.setClient(client);
        }
        // Only the first two entries of loc are read, as latitude then longitude. They are kept
        // both as a number list, where a placeholder becomes 0, and as strings.
        if (!jsonPlan.isNull("loc")) {
            JSONArray jsonArrayLocation = jsonPlan.getJSONArray("loc");
            List<Double> loc = new ArrayList<>();
            loc.add(jsonArrayLocation.optDouble(0, 0));
            loc.add(jsonArrayLocation.optDouble(1, 0));
            plan.setLocation(loc);

            // Unlike optDouble above, get throws JSONException when the index is absent, so loc
            // must hold at least two entries here. Example: loc [4.6, "y"] gives location [4.6,
            // 0.0], latitude "4.6" and longitude "0".
            String latitude = String.valueOf(jsonArrayLocation.get(0));
            if (latitude.equals("x")){
                latitude = "0";
            }
            String longitude = String.valueOf(jsonArrayLocation.get(1));
            if (longitude.equals("y")){
                longitude = "0";
            }
            plan.setLatitude(latitude);
            plan.setLongitude(longitude);


        }

        if (!jsonPlan.isNull("title")) {
            plan.setTitle(jsonPlan.getString("title"));
        }
        if (!jsonPlan.isNull("description")) {
            plan.setDescription(jsonPlan.getString("description"));
        }
        if (!jsonPlan.isNull("media")) {
            JSONObject jsonMedia = jsonPlan.getJSONObject("media");
            Media media = MediaParser.parseMedia(jsonMedia);
            plan.setMedia(media);
        }
        if (!jsonPlan.isNull("startAt")) {
            JSONObject jsonDate = jsonPlan.getJSONObject("startAt");
            // DateAt is filled by Gson from the object's JSON text, so its fields follow Gson's
            // name mapping rather than the org.json calls used for the other keys.
            DateAt dateAt = gson.fromJson(jsonDate.toString(), DateAt.class);
            plan.setStartAt(dateAt);
        }
        if (!jsonPlan.isNull("endAt")) {
            JSONObject jsonDate = jsonPlan.getJSONObject("endAt");
            DateAt dateAt = gson.fromJson(jsonDate.toString(), DateAt.class);
            plan.setEndAt(dateAt);
        }
        if (!jsonPlan.isNull("createdAt")) {
            JSONObject jsonDate = jsonPlan.getJSONObject("createdAt");
            DateAt dateAt = gson.fromJson(jsonDate.toString(), DateAt.class);
            plan.setCreated(dateAt);
        }
        if (!jsonPlan.isNull("schedule")) {
            JSONObject jsonSchedule = jsonPlan.getJSONObject("schedule");
            Schedule schedule = ScheduleParser.parseSchedule(jsonSchedule);
            plan.setSchedule(schedule);
        }
        if (!jsonPlan.isNull("area")) {
            plan.setArea(jsonPlan.getInt("area"));
        }

        if (!jsonPlan.isNull("profile")) {
            plan.setProfile(ProfileParser.parseProfile(jsonPlan.getJSONObject("profile")));
        }
        if (!jsonPlan.isNull("planType")) {
            JSONObject jsonPlanType = jsonPlan.getJSONObject("planType");
            PlanType planType = parsePlanType(jsonPlanType);
            plan.setPlanType(planType);
        }

        if (!jsonPlan.isNull("category")) {
            JSONObject jsonCategory = jsonPlan.getJSONObject("category");
            Category category = CategoryParser.parsePlanCategory(jsonCategory);
            plan.setCategory(category);
        }

        if (!jsonPlan.isNull("places")) {
            JSONArray jsonArrayPlaces = jsonPlan.getJSONArray("places");
            // The array is turned back into text for PlacesParser, and only the list inside the
            // returned Places is kept on the plan.
            Places places = PlacesParser.parsePlaces(jsonArrayPlaces.toString());
            plan.setPlaceList(places.getPlaces());
        }
        // subscribe falls back to false when subscriptionPlan is missing or null.
        if (!jsonPlan.isNull("subscriptionPlan")){
            plan.setSubscribe(jsonPlan.getBoolean("subscriptionPlan"));
        }else {
            plan.setSubscribe(false);
        }
        // A non-null transactionId forces subscribe to true after the step above, so
        // {subscriptionPlan: false, transactionId: "t1"} still ends subscribed.
        if (!jsonPlan.isNull("transactionId")){
            plan.setTransactionId(jsonPlan.getString("transactionId"));
            plan.setSubscribe(true);
        }
        if (!jsonPlan.isNull("distance")){
            plan.setDistance(jsonPlan.getDouble("distance"));
        }
        if (!jsonPlan.isNull("stock")){
            plan.setStock(jsonPlan.getInt("stock"));
        }
        if (!jsonPlan.isNull("price")){
            plan.setPrice(jsonPlan.getDouble("price"));
        }
        if (!jsonPlan.isNull("discountPrice")){
            plan.setDiscountPrice(jsonPlan.getDouble("discountPrice"));
        }
        if (!jsonPlan.isNull("discountPercentage")){
            plan.setDiscountPercentage(jsonPlan.getDouble("discountPercentage"));
        }
        if (!jsonPlan.isNull("urlPromo")){
            plan.setUrlPromo((jsonPlan.getString("urlPromo")));
        }
        if (!jsonPlan.isNull("urlPromoText")){
            plan.setUrlPromoText((jsonPlan.getString("urlPromoText")));
        }

        return plan;

    }

    /**
     * Follows the same order, empty-array and cast rules as parsePlans, but for plan types.
     */
    public static ArrayList<PlanType> parsePlanTypes(JSONArray jsonArrayPlanTypes) throws JSONException, ParseException {
        ArrayList<PlanType> planTypes = new ArrayList<PlanType>();
        for (int i = 0; i < jsonArrayPlanTypes.length(); i++) {
            JSONObject jsonPlanType = (JSONObject) jsonArrayPlanTypes.get(i);
            PlanType planType = parsePlanType(jsonPlanType);
            planTypes.add(planType);
        }
        return planTypes;
    }

    public static PlanType parsePlanType(JSONObject jsonPlanType) throws JSONException {
        PlanType planType = new PlanType();
        if (!jsonPlanType.isNull("id")) {
            planType.setId(jsonPlanType.getString("id"));
        }
        if (!jsonPlanType.isNull("name")) {
            planType.setName(jsonPlanType.getString("name"));
        }
        if (!jsonPlanType.isNull("description")) {
            planType.setDescription(jsonPlanType.getString("description"));
        }
        // Logs each parsed type under the X-NET tag through its toString, whatever fields were
        // set.
        LogD.d("X-NET", "Valor del plan[" + planType.toString() + "]");
        return planType;
    }

}
