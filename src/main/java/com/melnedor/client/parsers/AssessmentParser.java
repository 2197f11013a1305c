/*
 * Converts a JSON payload of place ratings into Assessment objects. parseAssessments walks the
 * "ratingPlace" array and hands each element to parseAssessment. That method copies the reviewer's
 * name and avatar, the rating, title, comment, denounced flag and creation time. Each key is
 * optional, and a key that is absent or null leaves the matching field untouched.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Assessment;
import com.melnedor.client.model.Media;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.liblib.utils.LogD;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentParser {

    public static ArrayList<Assessment> parseAssessments(JSONObject jsonObjectAssessments) throws JSONException, ParseException {
        ArrayList<Assessment> assessments = new ArrayList<>();
        // An absent or null "ratingPlace" key yields an empty list rather than an exception.
        if(!jsonObjectAssessments.isNull("ratingPlace")){
            JSONArray jsonRatingPlace= jsonObjectAssessments.getJSONArray("ratingPlace");
            for (int i=0;  i < jsonRatingPlace.length();i++) {
                // The cast throws ClassCastException if an element is not a JSON object.
                JSONObject jsonAssessment = (JSONObject) jsonRatingPlace.get(i);
                Assessment assessment = parseAssessment(jsonAssessment);
                assessments.add(assessment);
            }
        }
        return assessments;
    }

    public static Assessment parseAssessment(JSONObject jsonRatingPlace) throws JSONException, ParseException {
        Assessment assessment= new Assessment();
        if(!jsonRatingPlace.isNull("consumer")) {
            JSONObject ratingConsumer = jsonRatingPlace.getJSONObject("consumer");
            if (!ratingConsumer.isNull("name")) {
                assessment.setNameUser(ratingConsumer.getString("name"));
            }

            if (!ratingConsumer.isNull("media")) {
                JSONObject jsonMedia = ratingConsumer.getJSONObject("media");
                Media media = MediaParser.parseMedia(jsonMedia);
                // Only the avatar from the parsed Media is kept; the other media fields are
                // dropped.
                assessment.setImageUser(media.getAvatar());
            }
        }
        if(!jsonRatingPlace.isNull("rating")) {
            assessment.setRating(jsonRatingPlace.getInt("rating"));
        }
        if(!jsonRatingPlace.isNull("title")) {
            assessment.setTitle(jsonRatingPlace.getString("title"));
        }
        if(!jsonRatingPlace.isNull("comment")) {
            assessment.setBody(jsonRatingPlace.getString("comment"));
        }
        if(!jsonRatingPlace.isNull("denounced")) {
            assessment.setDenounced(jsonRatingPlace.getBoolean("denounced"));
        }

        // This check uses has() rather than isNull(), so a "createdAt" present with a null value
        // reaches getJSONObject and throws JSONException.
        if(jsonRatingPlace.has("createdAt")){
            JSONObject jsonDate = jsonRatingPlace.getJSONObject("createdAt");
            Calendar date = DateParser.parseDate(jsonDate);
            // Both strings come from the same Calendar that DateParser returned.
            assessment.setDate(CalendarUtils.getDateInFormatDDMMYYYY(date));
            assessment.setTime(CalendarUtils.getHourInFormatHHMM(date));
        }
        LogD.d("X-NET","parseAssesment::"+assessment.toString());
        return assessment;
    }
}
