/*
 * Groups located entities into one map point whose coordinates are the average of its entities'
 * positions. Adding or merging entities recomputes that center. equals treats two points as the
 * same when both coordinates lie within DISTANCE_OFFSET, so nearby points compare equal.
 */
package com.melnedor.client.model;

import java.util.ArrayList;
import java.util.List;

public class LocationPoint {

    /**
     * Tolerance in coordinate degrees, checked for latitude and longitude separately.
     */
    private static final double DISTANCE_OFFSET = 0.0003;

    private String id;
    private double latitude;
    private double longitude;
    private List<LocatedEntity> entities;

    public LocationPoint() {
        entities = new ArrayList<>();
    }

    public List<LocatedEntity> getEntities() {
        return entities;
    }

    public void addEntity(LocatedEntity entity) {
        entities.add(entity);
        calculateCenter();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        boolean sameDistance = false;
        if(obj != null && obj instanceof LocationPoint) {
            LocationPoint other = ((LocationPoint) obj);
            // Example: latitudes 40.0000 and 40.0002 differ by 0.0002, which is within 0.0003. The
            // points are equal if their longitudes are just as close.
            sameDistance = compareDistance(other.getLatitude(), this.latitude, other.getLongitude(), this.longitude);
        }
        return sameDistance;
    }

    private boolean compareDistance(double latOne, double latTwo, double longOne, double longTwo) {
        double latDistance = Math.abs(latOne - latTwo);
        double longDistance = Math.abs(longOne - longTwo);
        return latDistance <= DISTANCE_OFFSET && longDistance <= DISTANCE_OFFSET;
    }

    @Override
    public int hashCode() {
        // id must be non-null here, or hashCode throws NullPointerException.
        return id.hashCode();
    }

    /**
     * contains relies on each entity's equals. MapData keeps Object's equals, so for it only the
     * same instance counts as a duplicate.
     */
    public void merge(LocationPoint locationPoint) {
        for (LocatedEntity entity: locationPoint.getEntities()) {
            if (!entities.contains(entity))
                entities.add(entity);
        }
        calculateCenter();
    }

    /**
     * Example: entities at (10.0, 20.0) and (10.2, 20.4) give a center of (10.1, 20.2). With no
     * entities, 0/0 in double arithmetic sets both coordinates to NaN.
     */
    private void calculateCenter() {
        double latitudeSum = 0;
        double longitudeSum = 0;
        for (LocatedEntity entity : entities) {
            latitudeSum += entity.getCurrentLatitude();
            longitudeSum += entity.getCurrentLongitude();
        }
        int size = entities.size();
        latitude = latitudeSum/size;
        longitude = longitudeSum/size;
    }

    @Override
    public String toString() {
        return "LocationPoint{" +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
