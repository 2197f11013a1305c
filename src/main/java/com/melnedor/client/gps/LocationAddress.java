/*
 * Converts between addresses and coordinates. getPoint sends an address string to the Google
 * geocoding web service through AsyncRequestHttpGenericLibrary. It maps the JSON reply to a
 * GeoPoint taken from the first result. getAddress reverse-geocodes the constructor's coordinates
 * with the platform Geocoder on an AsyncTask. It reports the first Address to the handler on the
 * main thread. An instance built with only a context has latitude and longitude 0.0.
 */
package com.melnedor.client.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.melnedor.client.managers.AsyncRequestHttpGenericLibrary;
import com.melnedor.liblib.utils.LogD;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAddress {
	
	private static final String TAG = LocationAddress.class.getSimpleName();
	
	private Context context;
	private double latitude;
	private double longitude;
	
	public LocationAddress(Context context){
		this.context = context;
	}
	
	public static void getPoint(Context context, String address, AsyncRequestHttpGenericLibrary.AsyncHandlerLibrary handler) {
		// Only spaces are replaced with %20; every other character is put into the query
		// unchanged.
		String urlGeocode = "http://maps.google.com/maps/api/geocode/json?sensor=false&address="
				+ address.replace(" ", "%20");

		new AsyncRequestHttpGenericLibrary(context, urlGeocode, handler) {

			@Override
			public Object doWork(JSONObject response) throws JSONException {
				return LocationAddress.getLatLong(response);
			}
		}.executeGetJsonGenericRequest();
	}
	
	/**
	 * Reads results[0].geometry.location. Both values are read before either is set, so a reply
	 * with no results or a missing key sets neither. In that case it returns a GeoPoint with its
	 * default values.
	 */
	private static GeoPoint getLatLong(JSONObject jsonObject) {
		double longitude;
		double latitude;
		GeoPoint point = new GeoPoint();
		
		try {
			longitude = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lng");
			latitude = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lat");
			
			point.setLongitude(longitude);
			point.setLatitude(latitude);
		}catch (JSONException e) {
		}
		return point;
	}
	
	public LocationAddress(Context context, double latitude, double longitude){
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Joins the address lines with ", " and skips any line containing "unnamed", in any case. For
	 * example, "Main St", "Unnamed Road", "City" with max index 2 gives "Main St, City".
	 */
	public static String getFullAddress(Address address){
		StringBuilder strReturnedAddress = new StringBuilder();

		// The bound is inclusive of the max index. An Address with no lines reports -1, so the
		// loop is skipped and the result is an empty string.
		for(int i=0; i<=address.getMaxAddressLineIndex(); i++){
			if(!address.getAddressLine(i).toLowerCase().contains("unnamed")){
				strReturnedAddress.append(address.getAddressLine(i));
				if(i!=address.getMaxAddressLineIndex()){
					strReturnedAddress.append(", ");
				}
			}
		}

		return strReturnedAddress.toString();
	}
	
	/**
	 * Callbacks run from onPostExecute, so they are called on the main thread.
	 */
	public interface AsyncHandlerLocation extends Serializable {
		public void onSuccess(Address address);

		public void onFailure();
	} 
	
	public void getAddress(AsyncHandlerLocation handler){
		// When no Geocoder is present nothing runs, and neither onSuccess nor onFailure is called.
		if(Geocoder.isPresent()){
			new GetAddressTask(context,handler).execute();
		}
	}
	
	/**
	 * Being an inner class, the task reads the enclosing instance's latitude and longitude when it
	 * runs in the background.
	 */
	private class GetAddressTask extends AsyncTask<Void, Void, Address> {
		Context mContext;
		private AsyncHandlerLocation handler;

	 
		public GetAddressTask(Context context, AsyncHandlerLocation handler) {
			super();
			mContext = context;
			this.handler = handler;
		}
		
		@Override
		protected Address doInBackground(Void... params) {
			Address address = null;
			
			if(mContext != null){
				Geocoder geocoder = new Geocoder(mContext);
				
				List<Address> addresses = null;

				try {
					// Asks for at most one result, and only the first is used below.
					addresses = geocoder.getFromLocation(latitude,longitude, 1);
					
					LogD.i(TAG, "Geocoding Size: "+addresses.size());
				} catch (IOException ioException) {
					Log.e("LocationSampleActivity","IO Exception " + ioException.getMessage());
					return null;
				} catch (IllegalArgumentException illegalArgumentException) {
					String errorString = "Illegal arguments "+ Double.toString(latitude) + " , "+ Double.toString(longitude) +" passed to address service";
					Log.e("LocationSampleActivity", errorString);
					return null;
				}
			

				if (addresses != null && addresses.size() > 0) {
					address = addresses.get(0);
										
					boolean bText = false;
					// An address is kept only if it has at least one line, a locality or a country
					// name. Otherwise it is dropped and the handler gets onFailure.
					if (address.getMaxAddressLineIndex() >= 0 || address.getLocality() != null || address.getCountryName() != null) {
						String addressText = "";
						for (int i=0; i<=address.getMaxAddressLineIndex(); i++){
							bText = true;
							if (address.getAddressLine(i) != null){
								String line = address.getAddressLine(i);
								if(!line.toLowerCase().contains("unnamed")){
									addressText = addressText + line + ", ";
								}
							}
						}
						if (bText){
							addressText = addressText.substring(0,addressText.length() - 2) + ".";
						}
					}else
						address = null;
				}
			}
			return address;
		}
	 
		@Override
		protected void onPostExecute(Address address) {
			// A null handler drops the result. A null address, whether from a null context, no
			// results or an error, reaches onFailure.
			if(handler != null){
				if (address != null)
					handler.onSuccess(address);
				else
					handler.onFailure();
			}
		}
		
	}

}
