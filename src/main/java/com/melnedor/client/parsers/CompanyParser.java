/*
 * Copies the id, name, identifier, type and phone strings of a JSON company object into a new
 * Company. An absent or null key leaves that field unset, so an empty JSON object gives a Company
 * with nothing set.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Company;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyParser {

    public static Company parseCompany(JSONObject jsonCompany) throws JSONException {
        Company company = new Company();
        if (!jsonCompany.isNull("id")) {
            company.setId(jsonCompany.getString("id"));
        }

        if (!jsonCompany.isNull("name")) {
            company.setName(jsonCompany.getString("name"));
        }

        if (!jsonCompany.isNull("identifier")) {
            company.setIdentifier(jsonCompany.getString("identifier"));
        }

        if (!jsonCompany.isNull("type")) {
            company.setType(jsonCompany.getString("type"));
        }

        if (!jsonCompany.isNull("phone")) {
            company.setPhone(jsonCompany.getString("phone"));
        }

        return company;
    }
}
