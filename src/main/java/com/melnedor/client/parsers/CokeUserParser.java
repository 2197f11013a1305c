/*
 * Turns a JSON user object into a CokeUser, copying id, name, nickname, media, avatar and the list
 * of companies. Each is copied only when its key is present and non-null. A separate method pulls
 * out the "edit_url" string.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Companies;
import com.melnedor.client.model.Company;
import com.melnedor.client.model.Media;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CokeUserParser {

    public static CokeUser parseCokeUser(JSONObject jsonCokeUser) throws JSONException, ParseException {

        CokeUser cokeUser = new CokeUser();

        if (!jsonCokeUser.isNull("id")) {
            cokeUser.setId(jsonCokeUser.getString("id"));
        }

        if (!jsonCokeUser.isNull("name")) {
            cokeUser.setName(jsonCokeUser.getString("name"));
        }

        if (!jsonCokeUser.isNull("nickname")) {
            cokeUser.setNickname(jsonCokeUser.getString("nickname"));
        }

        if (!jsonCokeUser.isNull("media")) {
            JSONObject jsonMedia = jsonCokeUser.getJSONObject("media");
            Media media = MediaParser.parseMedia(jsonMedia);
            cokeUser.setMedia(media);
        }

        if (!jsonCokeUser.isNull("companies")) {
            Companies companies = new Companies();
            JSONArray jsonCompanies = jsonCokeUser.getJSONArray("companies");

            for (int i = 0; i < jsonCompanies.length(); i++) {
                // Each company sits under a "data" object inside the array element; an element
                // without it makes getJSONObject throw JSONException, which aborts the whole
                // parse.
                JSONObject jsonCompany = jsonCompanies.getJSONObject(i).getJSONObject("data");
                Company company = CompanyParser.parseCompany(jsonCompany);
                companies.add(company);
            }
            // When the "companies" key is present, the user gets a Companies object even if the
            // array is empty.
            cokeUser.setCompanies(companies);
        }

        if (!jsonCokeUser.isNull("avatar")) {
            cokeUser.setAvatar(jsonCokeUser.getString("avatar"));
        }

        return cokeUser;
    }

    public static String parseEditCokeUserUrl(JSONObject jsonCokeUser) throws JSONException, ParseException {
        // Returns an empty string when "edit_url" is absent or null.
        String url = "";
        if (!jsonCokeUser.isNull("edit_url")) {
            url = jsonCokeUser.getString("edit_url");
        }
        return url;
    }
}
