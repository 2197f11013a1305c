package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A consumer's rating of a place. date and time are display strings; placeId is the id sent when
 * the rating is denounced.
 */
public class Assessment implements Serializable {

    private String nameUser;
    private String imageUser;
    private String date;
    private String time;
    @SerializedName("title")
    private String title;
    @SerializedName("comment")
    private String body;
    @SerializedName("rating")
    private int rating;
    @SerializedName("denounced")
    private boolean denounced;
    private String placeId;

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getImageUser() {
        return imageUser;
    }

    public void setImageUser(String imageUser) {
        this.imageUser = imageUser;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getRating() {
        return rating;
    }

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
        return "Assessment{" +
                "nameUser='" + nameUser + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", rating=" + rating +
                ", denounced=" + denounced +
                '}';
    }
}
