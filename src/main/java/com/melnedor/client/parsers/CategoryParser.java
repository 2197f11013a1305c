/*
 * Builds Category objects from JSON, including nested sub-categories. parseCategoryList maps each
 * array element through parseCategory, and parseCategory calls back into parseCategoryList for its
 * "children" array, so a whole tree is parsed depth-first. parsePlanCategory reads the same keys
 * but ignores "children", giving a single flat category.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Category;
import com.melnedor.client.model.Media;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {

    public static ArrayList<Category> parseCategoryList(JSONArray jsonArrayCategories) throws JSONException, ParseException {
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < jsonArrayCategories.length(); i++) {
            // The cast throws ClassCastException if an element is not a JSON object.
            JSONObject jsonCategory = (JSONObject) jsonArrayCategories.get(i);
            Category cat = parseCategory(jsonCategory);
            categories.add(cat);
        }
        return categories;
    }

    public static Category parseCategory(JSONObject jsonCategory) throws JSONException, ParseException {
        Category category=new Category();

        // Each key is optional; an absent or null key leaves the field at whatever a new Category
        // holds.
        if(!jsonCategory.isNull("id")) {
            category.setId(jsonCategory.getString("id"));
        }
        if(!jsonCategory.isNull("name")) {
            category.setName(jsonCategory.getString("name"));
        }
        if(!jsonCategory.isNull("color")) {
            category.setColor(jsonCategory.getString("color"));
        }
	    if(!jsonCategory.isNull("media")) {
		    JSONObject jsonMedia = jsonCategory.getJSONObject("media");
		    Media media = MediaParser.parseMedia(jsonMedia);
		    category.setMedia(media);
	    }
        // Recursion adds one call level per nesting level of the JSON, so stack depth grows with
        // the depth of the category tree; a category with no "children" key ends the recursion.
        if(!jsonCategory.isNull("children")) {
	    JSONArray jsonChildrens = jsonCategory.getJSONArray("children");
	    ArrayList<Category> childrens = parseCategoryList(jsonChildrens);
	    category.setChildrens(childrens);
        }
        return category;
    }
    
    /**
     * Skips the "children" key even when it is present, so no sub-categories are attached.
     */
    public static Category parsePlanCategory(JSONObject jsonCategory) throws JSONException, ParseException {
        Category category=new Category();

        if(!jsonCategory.isNull("id")) {
            category.setId(jsonCategory.getString("id"));
        }
        if(!jsonCategory.isNull("name")) {
            category.setName(jsonCategory.getString("name"));
        }
        if(!jsonCategory.isNull("color")) {
            category.setColor(jsonCategory.getString("color"));
        }
        if(!jsonCategory.isNull("media")) {
            JSONObject jsonMedia = jsonCategory.getJSONObject("media");
            Media media = MediaParser.parseMedia(jsonMedia);
            category.setMedia(media);
        }
        return category;
    }
}
