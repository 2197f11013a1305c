/*
 * Turns a JSON server reply into a LoginSignupResponse holding store, version, account, legal,
 * help and licence URLs plus a badge count. The method reads fields from a nested "data" object if
 * the reply has one, or from the reply itself otherwise, and copies each field only when it is
 * present and not JSON null.
 */
package com.melnedor.liblib.parsers;

import com.melnedor.liblib.models.LoginSignupResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser {

    public static LoginSignupResponse parseLoginRegisterUrls(JSONObject response) throws JSONException {
        LoginSignupResponse loginResponse = new LoginSignupResponse();

        JSONObject data;
        // Both {"data":{"badge":3}} and {"badge":3} yield a badge of 3, while a "data" entry that
        // is not an object makes getJSONObject throw.
        if (response.has("data")) {
            data = response.getJSONObject("data");
        } else {
            data = response;
        }

        // isNull is true for a missing key as well as for JSON null, so absent fields keep the
        // model's defaults instead of throwing.
        if (!data.isNull("android_store_url")) {
            loginResponse.setAndroidStoreUrl(data.getString("android_store_url"));
        }
        if (!data.isNull("minVersion")) {
            loginResponse.setMinVersion(data.getString("minVersion"));
        }
        if (!data.isNull("edit_account_url")) {
            loginResponse.setEditAccountUrl(data.getString("edit_account_url"));
        }
        if (!data.isNull("badge")) {
            // A badge value that can't be read as an int throws JSONException out of the method.
            loginResponse.setBadgeNotificationMenu(data.getInt("badge"));
        }
        if (!data.isNull("update_version_text")) {
            loginResponse.setUpdateVersionText(data.getString("update_version_text"));
        }
        if (!data.isNull("urlClientUseTerms")) {
            loginResponse.setUrlLegalTermsClient(data.getString("urlClientUseTerms"));
        }
        if (!data.isNull("urlConsumerUseTerms")) {
            loginResponse.setUrlLegalTermsConsumer(data.getString("urlConsumerUseTerms"));
        }
        if (!data.isNull("urlHelp")) {
            loginResponse.setUrlHelpClient(data.getString("urlHelp"));
        }
        if (!data.isNull("urlClientLicense")) {
            loginResponse.setUrlLicenceClient(data.getString("urlClientLicense"));
        }
        if (!data.isNull("urlConsumerLicense")) {
            loginResponse.setUrlLicenceConsumer(data.getString("urlConsumerLicense"));
        }
        if (!data.isNull("urlCokeID")) {
            loginResponse.setUrlCokeId(data.getString("urlCokeID"));
        }

        return loginResponse;
    }

}
