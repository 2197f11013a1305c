package com.melnedor.client.gps;

import com.melnedor.client.model.LocationPoint;

/**
 * A geocoded position in degrees: a LocationPoint under the name the geocoding code uses.
 */
public class GeoPoint extends LocationPoint {
}
