/*
 * Holds a single server date read from the nested "date" key.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Server date object: {"date": "yyyy-MM-dd HH:mm:ss"}. The pattern is set on the Gson instance
 * that reads it.
 */
public class DateAt implements Serializable {

    @SerializedName("date")
    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "DateAt{date=" + date + '}';
    }
}
