/*
 * Builds a Profile from JSON, setting the over-eighteen flag only when the eighteen key is present
 * and non-null, and otherwise leaving Profile's default.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser {

    public static Profile parseProfile(JSONObject jsonProfile) throws JSONException {
        Profile profile = new Profile();

        if (!jsonProfile.isNull("eighteen")) {
            profile.setOverEighteen(jsonProfile.getBoolean("eighteen"));
        }

        return profile;
    }
}
