/*
 * Read-only model with no setters. All three fields come only from Gson, and a field stays null
 * when its key is missing from the JSON.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification about a favourite plan, filled by Gson. The plan's first place gives the name and
 * avatar shown.
 */
public class NotificationFavourites implements Serializable {

    @SerializedName("message")
    private String message;
    @SerializedName("createdAt")
    private DateAt createdAt;
    @SerializedName("plan")
    private Plan plan;

    public String getMessage() {
        return message;
    }

    public DateAt getCreatedAt() {
        return createdAt;
    }

    public Plan getPlan() {
        return plan;
    }
}
