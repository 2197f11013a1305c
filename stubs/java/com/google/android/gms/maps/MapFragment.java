/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapFragment (framework Fragment):
 * shows GoogleMap's plain view; getMap() gives the map, which outlives the fragment's views.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.createView(inflater.getContext());
	}

	public final GoogleMap getMap() {
		// Never null here; the real getMap gives null while the map is not ready.
		return map;
	}
}
