/*
 * Builds a Media from a JSON object, copying the avatar, ticket, active ticket and poi strings and
 * the image list, each only when its key is present and non-null.
 */
package com.melnedor.client.parsers;

import com.melnedor.client.model.Media;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaParser {
	public static Media parseMedia(JSONObject jsonMedia) throws JSONException {
		Media media = new Media();

		if (!jsonMedia.isNull("avatar")) {
			media.setAvatar(jsonMedia.getString("avatar"));
		}

		if (!jsonMedia.isNull("images")) {
			JSONArray jsonArrayImages = jsonMedia.getJSONArray("images");
			List<String> images = new ArrayList<>();
			for (int i = 0; i < jsonArrayImages.length(); i++) {
				// Skips entries that are JSON null or whose string form is "null", which also
				// drops a literal "null" string; for example, ["a.png", null] gives a list holding
				// just "a.png".
				if (jsonArrayImages.get(i)!=null && !jsonArrayImages.get(i).toString().equals("null")) {
					String image = (String) jsonArrayImages.get(i);
					images.add(image);
				}
			}
			media.setImages(images);
		}

		if (!jsonMedia.isNull("ticketActive")) {
			media.setActiveTicket(jsonMedia.getString("ticketActive"));
		}

		if (!jsonMedia.isNull("ticket")) {
			media.setTicket(jsonMedia.getString("ticket"));
		}
		
		if (!jsonMedia.isNull("poi")) {
			media.setPoi(jsonMedia.getString("poi"));
		}

		return media;
	}
}
