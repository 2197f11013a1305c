/*
 * Wraps either a Place or a Plan as a LocatedEntity for the map. mapType chooses which one the
 * name, item, icon, color and description come from. Two coordinate pairs are kept. The cluster
 * pair, from the constructor or from the first two values of the place's or plan's location list,
 * positions the entity. The current pair is a runtime reference location used only by getDistance.
 * The Bitmap is transient and is lost when the object is serialized.
 */
package com.melnedor.client.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.enums.MapType;
import com.melnedor.client.managers.LocationManager;

import java.io.Serializable;

public class MapData implements LocatedEntity, Serializable {

    //or place or plan
    private MapType mapType;

    //location for runtime
    private double currentLatitude;

    //location for runtime
    private double currentLongitude;



    private boolean markerHasDetail;
    private Place place;
    private Plan plan;

    // location whit clusters
    private double latitudeCluster;
    private double longitudeCluster;
    private transient Bitmap poi;

   public  MapData(){

   }




    /**
     * latitude and longitude fill the cluster pair. The current pair stays 0 until set, which
     * makes getDistance return 0.
     */
    public MapData(MapType mapType, double latitude, double longitude, boolean markerHasDetail, Place place, Plan plan) {
        this.mapType = mapType;
        this.latitudeCluster = latitude;
        this.longitudeCluster = longitude;
        this.markerHasDetail = markerHasDetail;
        this.place = place;
        this.plan = plan;
    }
    @Override
    public MapType getMapType() {
        return mapType;
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    /**
     * Returns null when mapType is null or is neither PLAN nor PLACE.
     */
    @Override
    public Object getItem() {
        Object item=null;
        if(mapType==MapType.PLAN)
            item = plan;
        else
            if(mapType==MapType.PLACE)
                item= place;
        return item;
    }

    /**
     * Always null; MapData carries no id of its own.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * Reports the cluster position filled by the constructor, setPlace or setPlan. currentLatitude
     * is used only for the distance.
     */
    @Override
    public double getCurrentLatitude() {
        return latitudeCluster;
    }

    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    @Override
    public double getCurrentLongitude() {
        return longitudeCluster;
    }

    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
        // Index 0 is read as latitude and index 1 as longitude, so the list needs at least two
        // values.
        this.latitudeCluster = place.getLoc().get(0);
        this.longitudeCluster = place.getLoc().get(1);
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
        this.latitudeCluster = plan.getLocation().get(0);
        this.longitudeCluster = plan.getLocation().get(1);
    }

    public double getLatitudeCluster() {
        return latitudeCluster;
    }

    public void setLatitudeCluster(double latitudeCluster) {
        this.latitudeCluster = latitudeCluster;
    }

    public double getLongitudeCluster() {
        return longitudeCluster;
    }

    public void setLongitudeCluster(double longitudeCluster) {
        this.longitudeCluster = longitudeCluster;
    }

    @Override
    public String toString() {
        return "MapData{" +
                "currentLatitude=" + currentLatitude +
                ", currentLongitude=" + currentLongitude +
                ", markerHasDetail=" + markerHasDetail +
                ", place=" + place +
                ", plan=" + plan +
                '}';
    }

    @Override
    public String getName() {
        // Falls back to "no data" when mapType matches neither type. NO_DATA is declared below,
        // but it is assigned during construction, before any method can run.
        String nameToReturn = NO_DATA;
        if(mapType==MapType.PLAN)
            nameToReturn  = plan.getTitle();
        else if(mapType==MapType.PLACE)
            nameToReturn= place.getName();
        return nameToReturn;
    }
    private final String NO_DATA = "no data";
    @Override
    public Bitmap getPOI() {
        return poi;
    }

    /**
     * Only plans have a balloon icon, the active-ticket value of the category's media. Other types
     * give null.
     */
    @Override
    public String getBalloonIcon() {
              String resource = null;
        if(mapType==MapType.PLAN){
            resource = plan.getCategory().getMedia().getActiveTicket();
        }
        return resource;
    }

    /**
     * For plans, the category's color string goes through Color.parseColor, which throws
     * IllegalArgumentException on an unknown format. For places it is the places' title color.
     * An unset type gives 0.
     */
    @Override
    public int getColorCategory() {
             int color  =0;
        if(mapType==MapType.PLAN){
            color = Color.parseColor(plan.getCategory().getColor());
        }else if(mapType==MapType.PLACE){
            color  = ClientApplication.getInstance().getResources().getColor(R.color.tittle_ticket_places);
        }
        return color;
    }

    @Override
    public String getDescription() {
        String msg = null;
        if(mapType==MapType.PLAN) {
            msg = plan.getDescription();
        }else if(mapType==MapType.PLACE){
            msg = place.getFullAddress();

        }
        return msg;
    }

    /**
     * When both current coordinates are exactly 0, no reference location is taken as set, and 0 is
     * returned. Otherwise LocationManager measures from the current pair to the cluster pair, in
     * whatever unit it uses.
     */
    @Override
    public float getDistance() {
        float distance =0;
        LocationManager myLocationManager = new LocationManager(currentLatitude,currentLongitude);
       if(currentLatitude!=0||currentLongitude!=0){
        distance = myLocationManager.distanceToLocation(Double.valueOf(latitudeCluster),Double.valueOf(longitudeCluster));
        }
        return distance;
    }

    public void setPoi(Bitmap poi) {
        this.poi = poi;
    }


}
