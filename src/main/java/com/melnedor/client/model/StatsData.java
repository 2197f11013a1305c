/*
 * Pairs place-level statistics with a list of per-plan statistics, filled by Gson from the JSON
 * keys "place" and "plans" rather than from the field names.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StatsData {

    @SerializedName("place")
    private StatsPlace statsPlace;
    @SerializedName("plans")
    private ArrayList<StatsPlan> statsPlan;

    public StatsData() {
    }

    public StatsData(StatsPlace statsPlace, ArrayList<StatsPlan> statsPlan) {
        this.statsPlace = statsPlace;
        this.statsPlan = statsPlan;
    }

    public StatsPlace getStatsPlace() {
        return statsPlace;
    }

    public void setStatsPlace(StatsPlace statsPlace) {
        this.statsPlace = statsPlace;
    }

    /**
     * Returns the stored list itself, so changes made by callers are seen by this object; it is
     * null until it is set or deserialized.
     */
    public ArrayList<StatsPlan> getStatsPlan() {
        return statsPlan;
    }

    public void setStatsPlan(ArrayList<StatsPlan> statsPlan) {
        this.statsPlan = statsPlan;
    }

    @Override
    public String toString() {
        return "StatsData{" +
                "statsPlace=" + statsPlace +
                ", statsPlan=" + statsPlan +
                '}';
    }
}
