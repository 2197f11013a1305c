/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (only the
 * members this app calls).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	/** Zoom range of the real map. */
	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}
}
