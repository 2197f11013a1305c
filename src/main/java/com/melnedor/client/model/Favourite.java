/*
 * A consumer entry in a place's favourites. Assessment extends it, so every field and getter here
 * is shared by ratings as well.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A consumer who marked the place as favourite. date and time are display strings. A rating
 * (Assessment) carries the same consumer data, with its comment as the body.
 */
public class Favourite implements Serializable {

    private String nameUser;
    private String imageUser;
    private String date;
    private String time;
    /**
     * The JSON key is "comment" and the Java name is body. Renaming the field keeps parsing
     * intact; changing the annotation changes which key is read.
     */
    @SerializedName("comment")
    private String body;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Subclasses override this. Assessment prints these fields through the getters together
        // with its own.
        return "Favourite{" +
                "nameUser='" + nameUser + '\'' +
                ", imageUser='" + imageUser + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
