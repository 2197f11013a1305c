/*
 * Wraps a Google Play services fused location client and pushes coordinates to registered
 * observers. startGPSServiceLocation builds and connects a client only when Play services are
 * available. onConnected then creates the location request and subscribes this object. Each
 * onLocationChanged stores the fix and notifies observers. The coordinate getters prefer the
 * connected client's last location, then the last fix received, else return 0. A failed connection
 * that has a resolution starts the Play services resolution flow on the activity.
 */
package com.melnedor.client.gps;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;

public class GPSTrackerClient implements GPSTrackerSubjectInterface, LocationListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code under which the resolution result comes back to the activity's
	 * onActivityResult.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Both values are 300000 ms, so the fastest interval equals the normal one and updates are
	 * never accepted more often than every 5 minutes.
	 */
	private static final long UPDATE_INTERVAL = 5 * 60 * 1000; /* 5 minutes */
	private static final long FASTEST_INTERVAL = 5 * 60 * 1000; /* 5 minutes */

	private static final String TAG = "GPSTracker";

	private final Activity activity;
	
	/**
	 * Last fix from onLocationChanged; stays null until the first update arrives.
	 */
	private Location location;

	/**
	 * Register adds without checking for duplicates, so an observer added twice is notified twice.
	 * Observers are notified in the order they were added.
	 */
	private ArrayList<GPSTrackerObserverInterface> observers;

	private LocationRequest mLocationRequest;
	/**
	 * Stays null until Play services report SUCCESS. Each successful start call builds and keeps a
	 * new client.
	 */
	private GoogleApiClient mGoogleApiClient;

	public GPSTrackerClient(Activity activity) {
		this.activity = activity;
		this.observers = new ArrayList<GPSTrackerObserverInterface>();
	}

	public void startGPSServiceLocation() {
		// Any result other than SUCCESS leaves the client field unchanged, which is null on a
		// first call, so the getters return 0 or the cached fix.
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		
        if (resultCode == ConnectionResult.SUCCESS) { 
        	mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
        			.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    		
    		if (!mGoogleApiClient.isConnected()) {
    			// connect() is asynchronous; onConnected or onConnectionFailed is called later.
    			mGoogleApiClient.connect();
    		}
        }
	}
	
	/**
	 * The field is not cleared after disconnect. Later getter calls therefore fall back to the
	 * cached fix, or return 0, without starting a new client.
	 */
	public void stopUsingGPS(){
		if (mGoogleApiClient != null){
			mGoogleApiClient.disconnect();
		}
	}
	
	/**
	 * Uses the fused last location of a connected client first, then the last location received by
	 * the listener. With no client, this call starts one and returns 0, so a 0 reading can mean no
	 * fix yet.
	 */
	public double getLatitude(){
		double latitude = 0d;
		
		// getLastLocation can return null even on a connected client, so it is checked before its
		// value is used.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null){
			latitude = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient).getLatitude();
		}else if(location !=null){
			// location is set only through updates requested in onConnected, so the request
			// already exists when this branch runs.
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
			latitude = location.getLatitude();
		}else if(mGoogleApiClient == null){
			// The request only exists once the client has connected
			if (mLocationRequest != null) {
				mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
			}
			startGPSServiceLocation();
		}
	    return latitude;
	}
	
	public double getLongitude(){
		double longitude = 0d;
		
		// Uses the same fallback order as getLatitude but leaves the request alone.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null){
			longitude = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient).getLongitude();
		}else if(location !=null){
			longitude = location.getLongitude();
		}else if(mGoogleApiClient == null){
			startGPSServiceLocation();
		}
	    return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored before notifying so the fallback branch of the getters can already use this fix.
		this.location = location;
		notifyObservers();
	}

	@Override
	public void registerObserver(GPSTrackerObserverInterface o) {
		LogD.d(TAG, "GPSTrackerregisterObserver");
		observers.add(o);
	}

	@Override
	public void removeObserver(GPSTrackerObserverInterface o) {
		LogD.d(TAG, "GPSTrackerremoveObserver");
		try{
		// indexOf matches with equals and only the first match is removed; an unregistered
		// observer is ignored.
		int i = observers.indexOf(o);
		if (i >= 0) {
			observers.remove(i);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyObservers() {
		// Dereferences the client, so it must only run after startGPSServiceLocation has built
		// one. Nothing is sent while the client is disconnected.
		if(mGoogleApiClient.isConnected()){
			for (int i = 0; i < observers.size(); i++) {
				GPSTrackerObserverInterface observer = observers.get(i);
				// The getters are called once for each observer and prefer the fused last
				// location, so an observer may receive that location rather than the fix just
				// delivered.
				observer.update(getLatitude(), getLongitude());
			}
			LogD.i(TAG, "Latitude: " + getLatitude() +", Longitude: " + getLongitude());
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LogD.i(TAG, "GeoLocation Play Services Connection Failed");
		// Without a resolution the failure is only logged, and a SendIntentException from the
		// resolution flow is ignored.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		LogD.i(TAG, "GeoLocation Play Services Connected");

		// A new request is built on each connection, with balanced power accuracy, an update every
		// 5 minutes and no update before the device has moved 5 metres.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		mLocationRequest.setSmallestDisplacement(5);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		if (mGoogleApiClient.isConnected()) {
			// Subscribes this object, so later fixes arrive through onLocationChanged.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
