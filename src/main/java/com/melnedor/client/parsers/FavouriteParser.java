/*
 * Converts a JSON payload of favourites into Favourite objects. parseFavourites walks the "list"
 * array and passes each element to parseFavourite, which copies the user's name, creation date and
 * time, and avatar.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Favourite;
import com.melnedor.client.model.Media;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.liblib.utils.LogD;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteParser {

    public static ArrayList<Favourite> parseFavourites(JSONObject jsonObjectFavourites) throws JSONException, ParseException {
        ArrayList<Favourite> favourites = new ArrayList<>();
        // An absent or null "list" key gives an empty list.
        if(!jsonObjectFavourites.isNull("list")){
            JSONArray jsonFavourites= jsonObjectFavourites.getJSONArray("list");
            for (int i=0;  i < jsonFavourites.length();i++) {
                JSONObject jsonFavourite = (JSONObject) jsonFavourites.get(i);
                Favourite favourite = parseFavourite(jsonFavourite);
                favourites.add(favourite);
            }
        }
        return favourites;
    }

    public static Favourite parseFavourite(JSONObject jsonFavourite) throws JSONException, ParseException {
        Favourite favourite= new Favourite();
        if(!jsonFavourite.isNull("name")) {
            favourite.setNameUser(jsonFavourite.getString("name"));
        }
        // has() is used here, not isNull(), so a "createdAt" that is present but null makes
        // getJSONObject throw JSONException.
        if(jsonFavourite.has("createdAt")){
            JSONObject jsonDate = jsonFavourite.getJSONObject("createdAt");
            Calendar date = DateParser.parseDate(jsonDate);
            // Date and time are stored as two separate strings built from the one Calendar that
            // DateParser returned.
            favourite.setDate(CalendarUtils.getDateInFormatDDMMYYYY(date));
            favourite.setTime(CalendarUtils.getHourInFormatHHMM(date));
        }
        if(!jsonFavourite.isNull("media")) {
            JSONObject jsonMedia = jsonFavourite.getJSONObject("media");
            Media media = MediaParser.parseMedia(jsonMedia);
            // Only the avatar of the parsed Media is kept.
            favourite.setImageUser(media.getAvatar());
        }
        LogD.d("X-NET","parseAssesment::"+favourite.toString());
        return favourite;
    }
}
