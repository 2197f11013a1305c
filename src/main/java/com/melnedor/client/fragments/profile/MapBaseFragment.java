/*
 * Shows a Google map whose camera center is turned into an address: each camera change builds a
 * LocationAddress for the target and sends the result to the handler passed to newInstance. The
 * handler travels as a Serializable argument and is read back in onCreateView. setUpMap, called
 * from onActivityCreated, sets the map type, the my-location layer, padding and listeners, so
 * setMyLocation, movePosition and getCameraTarget rely on it having run. The my-location button
 * shows a GPS settings dialog when the tracker reports 0,0, then forwards the click to an optional
 * MyLocationButtonClickListener.
 */
package com.melnedor.client.fragments.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.GpsSettingDialogFragment;
import com.melnedor.client.gps.GPSTrackerClient;
import com.melnedor.client.gps.LocationAddress;

public class MapBaseFragment extends SupportMapFragment implements
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationButtonClickListener {

	/**
	 * Argument key under which newInstance stores the handler and onCreateView reads it back.
	 */
	public static final String CALLBACK_MAP = "LocationAddress.AsyncHandlerLocation";
	/**
	 * Zoom used by movePosition; setMyLocation uses 15 instead.
	 */
	public static final int ZOOM_LEVEL = 16;
	private LocationAddress.AsyncHandlerLocation locationAddressHandler;
    private GoogleMap map;
    private MyLocationButtonClickListener myLocationButtonClickListener;

	public static MapBaseFragment newInstance(
			LocationAddress.AsyncHandlerLocation locationAddressHandler) {
		final MapBaseFragment f = new MapBaseFragment();
		final Bundle b = new Bundle();
		// The handler has to be Serializable to be stored in the arguments bundle.
		b.putSerializable(CALLBACK_MAP, locationAddressHandler);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		locationAddressHandler = (LocationAddress.AsyncHandlerLocation) getArguments()
				.getSerializable(CALLBACK_MAP);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpMap();
	}

	private void setUpMap() {
		// Every later call on the map goes through this field, set only here.
		map = getMap();
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                GPSTrackerClient gps = ClientApplication.getInstance().getGpsTrackerFunction().getGpsTracker();
                if (gps != null) {
                    // A tracker reading of exactly 0,0 is taken as no fix yet, so the user is
                    // offered the GPS settings; the click is still forwarded below.
                    if (gps.getLatitude() == 0.0 && gps.getLongitude() == 0.0) {
                        Dialog dialog = GpsSettingDialogFragment.onCreateAlertDialog(getActivity());
                        dialog.show();
                    }
                }
                return MapBaseFragment.this.onMyLocationButtonClick();
            }
        });
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(false);
        // Enable / Disable my location button
        map.getUiSettings().setMyLocationButtonEnabled(true);
		int padding = (int) getResources().getDimension(R.dimen.spacing_xlarge);
		// Equal top and bottom padding keeps the visible center in place: with padding = 48 px the
		// usable area is 96 px shorter but still centered.
		map.setPadding(0, padding, 0, padding); // padding (left, top, right, bottom)
		map.setOnCameraChangeListener(this);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Every camera change, including moves made by setMyLocation and movePosition, triggers an
		// address lookup for the new center.
		setAddress(cameraPosition.target);
	}

	private void setAddress(LatLng loc) {
		// Without a handler, no lookup is made.
		if (locationAddressHandler != null) {
			LocationAddress locationAddress = new LocationAddress(getActivity(),
					loc.latitude, loc.longitude);
			locationAddress.getAddress(locationAddressHandler);
		}
	}

	public void setMyLocation(double latitude, double longitude){
        // Animated move at zoom 15, unlike movePosition's instant jump at ZOOM_LEVEL.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
    }

	public void movePosition(double latitude, double longitude){
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
				longitude), ZOOM_LEVEL));
	}

	/**
	 * Reads the current camera center and needs setUpMap to have set the map first.
	 */
	public LatLng getCameraTarget() {
		return map.getCameraPosition().target;
	}

    @Override
    public boolean onMyLocationButtonClick() {

        if(myLocationButtonClickListener != null){
            myLocationButtonClickListener.onMyLocationButtonClickListener();
        }

        // Returning true consumes the click, so the map's default camera move to the user's
        // location does not happen.
        return true;
    }

    /**
     * Lets a host react to the my-location button; it is set through
     * setMyLocationButtonClickListener and may stay null.
     */
    public interface MyLocationButtonClickListener {
        void onMyLocationButtonClickListener();
    }

    public void setMyLocationButtonClickListener(MyLocationButtonClickListener myLocationButtonClickListener) {
        this.myLocationButtonClickListener = myLocationButtonClickListener;
    }

}
