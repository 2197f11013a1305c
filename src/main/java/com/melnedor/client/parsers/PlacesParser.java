/*
 * Deserializes a JSON array string into a list of Place with Gson, reading date fields in the
 * pattern yyyy-MM-dd HH:mm:ss, and wraps the list in a Places object.
 */
package com.melnedor.client.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Places;
import com.melnedor.liblib.utils.LogD;

import java.util.List;

import org.json.JSONException;

public class PlacesParser {


    public static Places parsePlaces(String data) throws JSONException {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Places places = new Places();
        LogD.i("X-NET", "Places: " + data);
        // Malformed input makes Gson throw its own unchecked exception, not JSONException.
        List<Place> placesList = gson.fromJson(
                data,
                new TypeToken<List<Place>>() {
                }.getType());
        places.setPlaces(placesList);
        return places;
    }
}
