/*
 * One rating. It reuses Favourite's consumer name, image, date, time and comment, and adds a
 * title, a star rating and the denounced flag read from JSON, plus placeId, which carries no
 * SerializedName.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A consumer's rating of a place. date and time are display strings; placeId is the id sent when
 * the rating is denounced.
 */
public class Assessment extends Favourite {

    @SerializedName("title")
    private String title;
    @SerializedName("rating")
    private int rating;
    @SerializedName("denounced")
    private boolean denounced;
    private String placeId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Stored as given; no range is checked here.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public boolean isDenounced() {
        return denounced;
    }

    public void setDenounced(boolean denounced) {
        this.denounced = denounced;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public String toString() {
        // The inherited fields are read through their getters because they are private to
        // Favourite; imageUser and placeId are not printed.
        return "Assessment{" +
                "nameUser='" + getNameUser() + '\'' +
                ", date='" + getDate() + '\'' +
                ", time='" + getTime() + '\'' +
                ", title='" + title + '\'' +
                ", body='" + getBody() + '\'' +
                ", rating=" + rating +
                ", denounced=" + denounced +
                '}';
    }
}
