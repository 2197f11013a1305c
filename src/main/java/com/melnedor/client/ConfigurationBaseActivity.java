/*
 * Base activity that, each time it starts, sends the push token and the device's approximate
 * location to the server to fetch app configuration. Subclasses must assign configurationHandler
 * in setConfigurationHandler, which onStart calls before the request is built. The GPS tracker is
 * started in onCreate and stopped in onDestroy, so location is only read while the activity
 * exists.
 */
package com.melnedor.client;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.gps.GPSTrackerFunction;
import com.melnedor.client.managers.LoginManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.liblib.models.LoginSignupResponse;

import java.util.List;
import java.util.Locale;

public abstract class ConfigurationBaseActivity extends FragmentActivity {

	protected static final String TAG = ConfigurationBaseActivity.class
			.getSimpleName();

	/**
	 * Receives the configuration response; onStart throws if it is still null after
	 * setConfigurationHandler.
	 */
	protected AsyncHandlerCheckErrorsLibrary configurationHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientApplication.getInstance().startGPSTracker(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		setConfigurationHandler();

		if (null == configurationHandler) {
			throw new NullPointerException(
					"configurationHandler no puede ser nulo. Definir en la clase que hereda");
		}

		final String id = PreferencesManager.getGcmToken(this);

		// Values sent when no fix or address is available: zero coordinates and empty place
		// fields.
		double latitude = 0;
		double longitude = 0;
		String zipCode = "";
		String subAdminArea = "";
		String countryName = "";

		try {
			final GPSTrackerFunction gpsTrackerFunction = ClientApplication
					.getInstance().getGpsTrackerFunction();

			if (gpsTrackerFunction != null) {
				latitude = gpsTrackerFunction.getLatitude();
				longitude = gpsTrackerFunction.getLongitude();

				// A zero latitude or longitude counts as no fix and skips geocoding; only the
				// first address returned is used.
				if (latitude != 0 && longitude != 0) {
					final Geocoder geoCoder = new Geocoder(this, Locale
							.getDefault());
					final List<Address> addressList = geoCoder.getFromLocation(
							latitude, longitude, 1);
					if (addressList.size() > 0) {
						zipCode = addressList.get(0).getPostalCode();
						subAdminArea = addressList.get(0).getSubAdminArea();
						countryName = addressList.get(0).getCountryName();
					}
				}
			}
		} catch (Exception e) {
		}

		// The request goes out even when the location lookup threw, carrying whatever was set
		// before the failure; for example, coordinates read but geocoding failed sends coordinates
		// with empty place fields.
		LoginManager.getConfigurationDataApp(this, id, latitude, longitude,
				subAdminArea, countryName, zipCode, configurationHandler);

	}

	/**
	 * For subclasses to call with the response: stores the login and signup URLs on the
	 * application and the pending notification badge count in preferences.
	 */
	protected void setLoginSignupUrls(LoginSignupResponse loginResponse) {
		ClientApplication.getInstance().setLoginRegisterUrl(loginResponse);
		PreferencesManager.storeNumPendingNotifications(this, loginResponse.getBadgeNotificationMenu());
	}

	protected abstract void setConfigurationHandler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClientApplication.getInstance().stopGPSTracker();
	}

}
