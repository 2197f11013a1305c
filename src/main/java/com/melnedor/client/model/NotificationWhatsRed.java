/*
 * Read-only model filled by Gson. Which of plan, place or url holds a value depends on type; the
 * other two stay null when their keys are absent.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Message from the platform, filled by Gson. type is "NEW_WHATSRED_PLAN" (plan set),
 * "NEW_WHATSRED_PLACE" (place set) or "NEW_WHATSRED_URL" (url set); image is a media id.
 */
public class NotificationWhatsRed implements Serializable {

    @SerializedName("type")
    private String type;
    @SerializedName("subject")
    private String subject;
    @SerializedName("message")
    private String message;
    @SerializedName("createdAt")
    private DateAt createdAt;
    /**
     * Holds only a media id, not a link; ImageUtils.getImageDataToDownload turns such an id into a
     * download request.
     */
    @SerializedName("image")
    private String image;
    @SerializedName("plan")
    private Plan plan;
    @SerializedName("place")
    private Place place;
    /**
     * Kept as raw text; nothing here checks that it parses as a URL.
     */
    @SerializedName("url")
    private String url;

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public DateAt getCreatedAt() {
        return createdAt;
    }

    public String getImage() {
        return image;
    }

    public Plan getPlan() {
        return plan;
    }

    public Place getPlace() {
        return place;
    }

    public String getUrl() {
        return url;
    }
}
