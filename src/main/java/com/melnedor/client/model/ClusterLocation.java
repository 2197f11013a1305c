/*
 * Adapts a LocationPoint to the map clustering library's ClusterItem, so each point can be shown
 * as a marker and grouped. The position is read from the point on every call, so it follows the
 * point's current center.
 */
package com.melnedor.client.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusterLocation implements ClusterItem {

    private LocationPoint locationPoint;

    public ClusterLocation(LocationPoint locationPoint) {
        this.locationPoint = locationPoint;
    }

    public LocationPoint getLocationPoint() {
        return locationPoint;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude());
    }

    /**
     * Equal only when both wrapped points have exactly the same latitude and longitude. Unlike
     * LocationPoint.equals, no tolerance applies.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null && object instanceof ClusterLocation) {
            LocationPoint other = ((ClusterLocation)object).getLocationPoint();
            if (locationPoint.getLatitude() == other.getLatitude() && locationPoint.getLongitude() == other.getLongitude())
                result =  true;
        }
        return result;
    }

    /**
     * Hashes the same two coordinates through LatLng, which keeps it consistent with equals. A
     * point whose center moves while it sits in a hashed set is then looked up under a different
     * hash.
     */
    @Override
    public int hashCode() {
        return getPosition().hashCode();
    }

    @Override
    public String toString() {
        return "ClusterLocation{" +
                "locationPoint=" + locationPoint +
                '}';
    }
}
