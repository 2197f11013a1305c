/*
 * Turns a JSON array of service objects into a list of Service models in the same order. Each
 * entry has its id, name, description and active flag copied, and any media object is handed to
 * MediaParser.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Media;
import com.melnedor.client.model.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesPlaceParser {


    /**
     * An empty array yields an empty list, while an element that is not an object makes
     * getJSONObject throw, which aborts the whole list instead of skipping that entry.
     */
    public static List<Service> parseServicesPlace(JSONArray jsonListServices) throws JSONException {
        List<Service> services = new ArrayList<>();

        for (int j = 0; j < jsonListServices.length(); j++) {
            Service service = new Service();
            JSONObject jsonFacility = jsonListServices.getJSONObject(j);
            // Each field is set only when its key is present and non-null, so a partial entry
            // still yields a Service with defaults for the rest.
            if (!jsonFacility.isNull("id")) {
                service.setId(jsonFacility.getString("id"));
            }
            if (!jsonFacility.isNull("name")) {
                service.setName(jsonFacility.getString("name"));
            }
            if (!jsonFacility.isNull("description")) {
                service.setDescription(jsonFacility.getString("description"));
            }
            if (!jsonFacility.isNull("media")) {
                JSONObject jsonMedia = jsonFacility.getJSONObject("media");
                Media media = MediaParser.parseMedia(jsonMedia);
                service.setMedia(media);
            }
            if (!jsonFacility.isNull("active")) {
                service.setActive(jsonFacility.getBoolean("active"));
            }

            services.add(service);
        }

        return services;
    }

}
