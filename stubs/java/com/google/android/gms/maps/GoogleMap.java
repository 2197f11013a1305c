/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (only the members this
 * app calls). No map is drawn: it keeps its camera and settings, calls the camera-change listener
 * on the main thread after each move, and shows a plain view with the my-location button.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationButtonClickListener {
		/** @return true when the listener handled it; false lets the map move to the user's location. */
		boolean onMyLocationButtonClick();
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings(this);
	/** The real map starts over (0, 0), fully zoomed out. */
	private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private final int[] padding = new int[4];
	private OnCameraChangeListener cameraChangeListener;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private FrameLayout view;
	private View myLocationButton;

	GoogleMap() {}

	/** The map's view, made anew for each view of its fragment. */
	View createView(Context context) {
		view = new FrameLayout(context);
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		ImageButton button = new ImageButton(context);
		button.setImageResource(android.R.drawable.ic_menu_mylocation);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMyLocationButton();
			}
		});
		view.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		myLocationButton = button;
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		updateControls();
		return view;
	}

	void updateControls() {
		if (myLocationButton != null) {
			boolean shown = myLocationEnabled && uiSettings.isMyLocationButtonEnabled();
			myLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	private void clickMyLocationButton() {
		if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick()) {
			return;
		}
		Location location = FusedLocationProviderApi.lastKnownLocation(view.getContext());
		if (location != null) {
			animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
		}
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateControls();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Room kept free at the map's edges; the controls move inside it. */
	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
		if (view != null) {
			// Here the padding only moves the button inside the view, while the real map also
			// shifts its camera centre into the padded area.
			view.setPadding(left, top, right, bottom);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(cameraPosition);
				}
			}
		});
	}

	/** Nothing is drawn, so the animation ends at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}
}
