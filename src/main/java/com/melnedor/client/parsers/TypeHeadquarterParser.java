/*
 * Builds a TypeHeadquarter from a JSON object, copying id, name, description and parent, each only
 * when its key is present and not null.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.TypeHeadquarter;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeHeadquarterParser {

    public static TypeHeadquarter parseTypeHeadquarter(JSONObject jsonType) throws JSONException {

            TypeHeadquarter type = new TypeHeadquarter();

            if (!jsonType.isNull("id")) {
                type.setId(jsonType.getString("id"));
            }
            if (!jsonType.isNull("name")) {
                type.setName(jsonType.getString("name"));
            }
            if (!jsonType.isNull("description")) {
                type.setDescription(jsonType.getString("description"));
            }
            // parent is stored as a plain string value and is not resolved into another
            // TypeHeadquarter.
            if (!jsonType.isNull("parent")) {
                type.setParent(jsonType.getString("parent"));
            }

        return type;
    }
}
