/*
 * Registers itself as an observer of a GPSTrackerClient it owns and caches the latest coordinates
 * pushed to it. Both getters return 0.0 until the first update arrives. Each startGPSTracker call
 * registers this object again, and stopGPSTracker disconnects the client without unregistering.
 */
package com.melnedor.client.gps;

import android.app.Activity;

import com.melnedor.liblib.utils.LogD;

public class GPSTrackerFunction implements GPSTrackerObserverInterface{
	public static final String TAG = GPSTrackerFunction.class.getSimpleName();
	
	private final GPSTrackerClient gpsTracker;
	
	private double latitude;
	private double longitude;
	
	public GPSTrackerFunction(Activity activity){
		gpsTracker = new GPSTrackerClient(activity);
	}
	
	public void startGPSTracker(){
		gpsTracker.startGPSServiceLocation();
		// Registration comes after the asynchronous connect has started. Updates only begin once
		// onConnected subscribes, so registering here still receives them.
		gpsTracker.registerObserver(this);
	}
	
	@Override
	public void update(double latitude, double longitude) {
		setMyLocation(latitude, longitude);
	}
	
	private void setMyLocation(double latitude, double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
		// Overwrites both cached values on every update.
		LogD.d(TAG, "Latitude: " + latitude +", Longitude: " + longitude);
	}
	
	public void stopGPSTracker(){
		gpsTracker.stopUsingGPS();
	}
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public GPSTrackerClient getGpsTracker() {
		return gpsTracker;
	}
}
