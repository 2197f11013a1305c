/*
 * Callback through which a location subject pushes latitude and longitude to its observers.
 */
package com.melnedor.client.gps;

public interface GPSTrackerObserverInterface {
	public void update(double latitude, double longitude);
}
