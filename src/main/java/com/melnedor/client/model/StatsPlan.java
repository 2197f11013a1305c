/*
 * Extends Plan with subscription and redemption counts and a colour string, read by Gson from the
 * keys "suscriptions", "redemptions" and "color".
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

public class StatsPlan extends Plan {

    @SerializedName("suscriptions")
    private int suscriptions;
    @SerializedName("redemptions")
    private int redemptions;
    @SerializedName("color")
    private String color;

    public StatsPlan() {
        //Create a StatsPlan
    }

    public StatsPlan(int suscriptions, int redemptions, String color) {
        // Runs Plan's no-argument constructor, so every inherited field keeps whatever that
        // constructor gives it; only the three fields declared here are set from the arguments.
        super();
        this.suscriptions = suscriptions;
        this.redemptions = redemptions;
        this.color = color;
    }

    public int getSuscriptions() {
        return suscriptions;
    }

    public void setSuscriptions(int suscriptions) {
        this.suscriptions = suscriptions;
    }

    public int getRedemptions() {
        return redemptions;
    }

    public void setRedemptions(int redemptions) {
        this.redemptions = redemptions;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // Prints only the three fields declared here; the inherited Plan fields are left out of
        // the output.
        return "StatsPlan{" +
                ", suscriptions=" + suscriptions +
                ", redemptions=" + redemptions +
                ", color='" + color + '\'' +
                '}';
    }
}
