/*
 * Carries four integer counters for a place (comments, plans, favourites, redemptions), mapped by
 * Gson from JSON keys of the same names.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

public class StatsPlace {

    /**
     * Gson leaves any counter whose key is missing at its default of 0, because the no-argument
     * constructor assigns nothing, so a zero can mean either an absent key or a real zero.
     */
    @SerializedName("comments")
    private int comments;
    @SerializedName("plans")
    private int plans;
    @SerializedName("favourites")
    private int favourites;
    @SerializedName("redemptions")
    private int redemptions;

    public StatsPlace() {
    }

    public StatsPlace(int comments, int plans, int favourites, int redemptions) {
        // Calls the Object constructor explicitly, which does nothing beyond what the implicit
        // call would do.
        super();
        this.comments = comments;
        this.plans = plans;
        this.favourites = favourites;
        this.redemptions = redemptions;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getPlans() {
        return plans;
    }

    public void setPlans(int plans) {
        this.plans = plans;
    }

    public int getFavourites() {
        return favourites;
    }

    public void setFavourites(int favourites) {
        this.favourites = favourites;
    }

    public int getRedemptions() {
        return redemptions;
    }

    public void setRedemptions(int redemptions) {
        this.redemptions = redemptions;
    }

    @Override
    public String toString() {
        return "StatsClient{" +
                "comments=" + comments +
                ", plans=" + plans +
                ", favourites=" + favourites +
                ", redemptions=" + redemptions +
                '}';
    }
}
