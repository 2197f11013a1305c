/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the location
 * API to add to a GoogleApiClient and its fused provider (answered from Android's LocationManager).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {}
}
