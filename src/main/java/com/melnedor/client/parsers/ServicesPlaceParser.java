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
     * Builds one Service per array element, in order. getJSONObject throws if an element is not an
     * object. Missing keys leave that field unset, and an empty array gives an empty list.
     */
    public static List<Service> parserServicesPlace(JSONArray jsonListServices) throws JSONException {
        List<Service> services = new ArrayList<>();

        for (int j = 0; j < jsonListServices.length(); j++) {
            Service service = new Service();
            JSONObject jsonFacilty = jsonListServices.getJSONObject(j);
            if (!jsonFacilty.isNull("id")) {
                service.setId(jsonFacilty.getString("id"));
            }
            if (!jsonFacilty.isNull("name")) {
                service.setName(jsonFacilty.getString("name"));
            }
            if (!jsonFacilty.isNull("description")) {
                service.setDescription(jsonFacilty.getString("description"));
            }
            if (!jsonFacilty.isNull("media")) {
                JSONObject jsonMedia = jsonFacilty.getJSONObject("media");
                Media media = MediaParser.parseMedia(jsonMedia);
                service.setMedia(media);
            }
            if (!jsonFacilty.isNull("active")) {
                service.setActive(jsonFacilty.getBoolean("active"));
            }

            services.add(service);
        }

        return services;
    }

}
