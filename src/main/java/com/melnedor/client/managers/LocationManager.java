/*
 * Measures distances in meters from a device location using Location.distanceTo. The device field
 * is static, so each constructor and setter replaces or edits the single location that all
 * instances measure from. A no-argument constructor call resets that location for every instance.
 */
package com.melnedor.client.managers;

import android.location.Location;

public class LocationManager {

    static Location device;

    public LocationManager() {
        device = new Location("device");
    }

    public LocationManager(Location loc) {
        device = loc;
    }

    public LocationManager(double latitude, double longitude) {
        device = new Location("device");
        device.setLatitude(latitude);
        device.setLongitude(longitude);
    }

    public float distanceToLocation(Location location) {
        return device.distanceTo(location);
    }

    public float distanceToLocation(double latitude, double longitude) {
        // The coordinates are wrapped in a Location so the result matches the Location overload.
        Location locationA = new Location("");
        locationA.setLatitude(latitude);
        locationA.setLongitude(longitude);

        return distanceToLocation(locationA);
    }

    public void setDeviceLocation(Location location) {
        device = location;
    }

    public void setDeviceLongitude(double longitude) {
        device.setLongitude(longitude);
    }
    public void setDeviceLatitude(double latitude) {
        device.setLatitude(latitude);
    }
}
