/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (only
 * the members this app calls). There is no fused provider here: it answers from Android's
 * LocationManager, over all its providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	/** The LocationManager listener behind each listener given to requestLocationUpdates. */
	private final Map<LocationListener, android.location.LocationListener> requests =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {}

	/** The newest last known location of the device's providers; null while not connected. */
	public Location getLastLocation(GoogleApiClient client) {
		return client.isConnected() ? lastKnownLocation(client.getContext()) : null;
	}

	/**
	 * Asks every provider of the LocationManager for updates (at most one per fastest interval, after
	 * the smallest displacement) and hands them to the listener on the main thread while the client
	 * stays connected. Asking again with the same listener replaces its request, as the real API.
	 */
	public synchronized Object requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		final LocationManager manager = locationManager(client.getContext());
		android.location.LocationListener old = requests.remove(listener);
		if (old != null) {
			manager.removeUpdates(old);
		}
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (client.isConnected()) {
					listener.onLocationChanged(location);
				} else {
					// The client was disconnected: the request ends with it.
					synchronized (FusedLocationProviderApi.this) {
						if (requests.get(listener) == this) {
							requests.remove(listener);
						}
					}
					manager.removeUpdates(this);
				}
			}

			@Override public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override public void onProviderEnabled(String provider) {}
			@Override public void onProviderDisabled(String provider) {}
		};
		requests.put(listener, forward);
		for (String provider : manager.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				// Only the fastest interval and the smallest displacement reach LocationManager.
				// The request's interval and priority are ignored here, while the real provider
				// aims for the interval and uses the priority to choose its sources.
				manager.requestLocationUpdates(provider, request.getFastestInterval(),
						request.getSmallestDisplacement(), forward, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// No permission for, or no such, provider: the others still answer.
			}
		}
		// Gives null where the real API gives a PendingResult for the request's status.
		return null;
	}

	/** Also used by GoogleMap for its my-location button. */
	public static Location lastKnownLocation(Context context) {
		LocationManager manager = locationManager(context);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// No permission for this provider.
			}
		}
		return best;
	}

	private static LocationManager locationManager(Context context) {
		return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
