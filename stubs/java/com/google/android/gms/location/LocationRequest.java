/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (only the
 * members this app calls): the quality of service of a location update request.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	/** Defaults of the real request: one hour, fastest a sixth of it, any move. */
	private long interval = 60 * 60 * 1000;
	private long fastestInterval = 60 * 60 * 1000 / 6;
	private float smallestDisplacement;

	private LocationRequest() {}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public LocationRequest setInterval(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("invalid interval: " + millis);
		}
		// The real request also sets a fastest interval that was never set to a sixth of this one;
		// here it stays at ten minutes.
		this.interval = millis;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public LocationRequest setFastestInterval(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("invalid interval: " + millis);
		}
		this.fastestInterval = millis;
		return this;
	}

	public long getFastestInterval() {
		return fastestInterval;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		if (meters < 0) {
			throw new IllegalArgumentException("invalid displacement: " + meters);
		}
		this.smallestDisplacement = meters;
		return this;
	}

	public float getSmallestDisplacement() {
		return smallestDisplacement;
	}
}
