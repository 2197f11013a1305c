/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (only the members this
 * app calls): which controls a GoogleMap shows.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private final GoogleMap map;
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	UiSettings(GoogleMap map) {
		this.map = map;
	}

	/** No zoom controls are drawn here; the setting is only kept. */
	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
		map.updateControls();
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
