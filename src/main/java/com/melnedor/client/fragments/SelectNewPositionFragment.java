/*
 * Lets the user pick a position on a map and hands the chosen address and coordinates to a
 * listener. A child MapBaseFragment shows the map and reports addresses through
 * locationAddressHandler, which fills the address balloon and keeps the last Address. Typed text
 * in the search field is geocoded: one match moves the map, while several fill a list whose rows
 * move it on tap. The start coordinates come from the arguments. If either is zero, the GPS
 * tracker is started in onResume, the first fix centres the map, and onStop detaches and stops it.
 * The button sends the kept Address and the map's camera target to the listener.
 */
package com.melnedor.client.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.fragments.profile.MapBaseFragment;
import com.melnedor.client.gps.GPSTrackerObserverInterface;
import com.melnedor.client.gps.LocationAddress;
import com.melnedor.liblib.utils.LogD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectNewPositionFragment extends Fragment implements GPSTrackerObserverInterface, View.OnClickListener{

	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	public static final String BUTTON_TEXT_EXTRA = "buttonTextExtra";
	public static final String LATITUDE_EXTRA = "latitudeExtra";
	public static final String LONGITUDE_EXTRA = "longitudeExtra";

	private Activity activity;
	private String textButton;
	
	private double longitude;
	private double latitude;
	
	private View v;
	private List<Address> mAddresses;
	private EditText newDirection;
	private RelativeLayout layoutList;
	private ListView listView;

	/**
	 * Last address delivered by locationAddressHandler. It is null until the first success, and a
	 * later null result hides the balloon but leaves this value unchanged.
	 */
	private Address address;
	private TextView ballonAddressText;
	private View ballonAddressLayout;
	private String fullAddress;
	private Toast errorGeocode;
	private MapBaseFragment mapFragment;
	private ChangeFragmentLocation listener;
	
	public interface ChangeFragmentLocation{
		public void changeFragmentLocationListener(Address fullAddress, LatLng latLng);
	}
	
	/**
	 * Records the screen analytics value, then stores the values as arguments so onCreateView
	 * reads them from the bundle.
	 */
	public static SelectNewPositionFragment newInstance(String textButton, double latitude, double longitude){
		ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_mapAddress");
		SelectNewPositionFragment f = new SelectNewPositionFragment();
		Bundle args = new Bundle();
		args.putString(BUTTON_TEXT_EXTRA, textButton);
		args.putDouble(LATITUDE_EXTRA, latitude);
		args.putDouble(LONGITUDE_EXTRA, longitude);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.fragment_selected_new_position_layout, container, false);

		textButton = getArguments().getString(BUTTON_TEXT_EXTRA);
		latitude = getArguments().getDouble(LATITUDE_EXTRA);
		longitude = getArguments().getDouble(LONGITUDE_EXTRA);
		
		TextView newLocationButton = (TextView) v
				.findViewById(R.id.new_location_button);
		newLocationButton.setText(textButton);
		newLocationButton.setOnClickListener(this);
		ballonAddressLayout = v.findViewById(R.id.ballon_address_layout);
		ballonAddressText = (TextView) v.findViewById(R.id.ballon_address_text);
		newDirection = (EditText) v.findViewById(R.id.new_direction);
		listView = (ListView) v.findViewById(R.id.list_view);
		layoutList = (RelativeLayout) v.findViewById(R.id.list_layout);

		newDirection.setOnEditorActionListener(onEditActionListener);	

		listView.setOnItemClickListener(onItemListListener);

		// Any code other than SUCCESS shows a non-cancelable Play Services dialog, but map setup
		// still continues.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		// The dialog uses request code 0.
		if (resultCode != ConnectionResult.SUCCESS) {
			// Google Play Services are not available
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, getActivity(), 0);
			dialog.setCancelable(false);
			
			dialog.show();
		} 

		// The map is created with this fragment's address handler and placed into R.id.map through
		// the child fragment manager.
		mapFragment = MapBaseFragment.newInstance(locationAddressHandler);
		mapFragment.setMyLocationButtonClickListener(new MapBaseFragment.MyLocationButtonClickListener(){
				@Override
				public void onMyLocationButtonClickListener() {
					ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Map", "act_mapAddress_userLocation");
					
				}			
		});

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.map, mapFragment);
		ft.commit();

		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Updates the balloon from the map's address results. onFailure builds its toast always but
	 * shows it only while the fragment is added.
	 */
	private LocationAddress.AsyncHandlerLocation locationAddressHandler = new LocationAddress.AsyncHandlerLocation() {

		@Override
		public void onSuccess(Address result) {
			if(result != null){
				SelectNewPositionFragment.this.address = result;
				fullAddress = LocationAddress.getFullAddress(result);
				ballonAddressLayout.setVisibility(View.VISIBLE);
				ballonAddressText.setText(fullAddress);
			} else {
				ballonAddressLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure() {
			ballonAddressLayout.setVisibility(View.GONE);
			// The toast uses the activity stored in onAttach.
			errorGeocode = Toast.makeText(activity, R.string.error_geocode, Toast.LENGTH_SHORT);
			if (isAdded()) {
				errorGeocode.show();
			}
		}
	};

	/**
	 * The keyboard is hidden before the blocking geocoder call runs.
	 */
	private void performSearch(){
		InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(newDirection.getWindowToken(), 0);

		searchNewLocation();	 
	}

	private void searchNewLocation(){
		// Geocoder.getFromLocationName blocks, and here it runs on the UI thread from the editor
		// action. At most 5 matches are requested. One match moves the map directly, several fill
		// the list, and none shows a toast. An IOException is only printed. The list of an earlier
		// search is hidden first, since its rows no longer match mAddresses.
		layoutList.setVisibility(View.GONE);
		mAddresses = new ArrayList<Address>();
		Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());

		String value = newDirection.getText().toString();

		List<String> values = new ArrayList<String>();

		try {
			mAddresses = geoCoder.getFromLocationName(value, 5);
			if(mAddresses != null && mAddresses.size()>0){
				if(mAddresses.size()==1){
					moveAndKeepPosition(mAddresses.get(0).getLatitude(),mAddresses.get(0).getLongitude());
				} else {
					for(int i=0; i<mAddresses.size(); i++){

						LogD.d("X-NET", "Dirección ***** ["+mAddresses.get(i).toString()+"]");
						values.add(getAddressToShow(mAddresses.get(i)));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, values);
					listView.setAdapter(adapter);
					layoutList.setVisibility(View.VISIBLE);
				} 
			} else {
				Toast.makeText(getActivity(), "No se han encontrado direcciones", Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins all address lines with ", " and trims the trailing separator. For example, lines "A"
	 * and "B" become "A, B, " and then "A, B". With no lines the loop does not run and the empty
	 * string is returned.
	 */
	private String getAddressToShow(Address address){
		String result = "";

		for(int i=0; i<=address.getMaxAddressLineIndex(); i++){
			result += address.getAddressLine(i)+", ";
		}

		if(result.length()>2){
			result = result.substring(0, result.length()-2);
		}

		return result;
	}

	
	AdapterView.OnItemClickListener onItemListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {			
			
			layoutList.setVisibility(View.GONE);
			// The position indexes mAddresses directly, because the list rows were built in the
			// same order from that list.
			Address address = mAddresses.get(position);

			moveAndKeepPosition(address.getLatitude(), address.getLongitude());
			
		}
	};
	
	private void moveAndKeepPosition(final double latitude, final double longitude){
		LogD.d("X-NET", "moveAndKeepPosition:: latitude["+latitude+"] longitude["+longitude+"]");
		mapFragment.movePosition(latitude, longitude);
	}

	/**
	 * Only the search action is handled. Returning false for other actions leaves them to the
	 * default editor behaviour.
	 */
	TextView.OnEditorActionListener onEditActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Map", "act_mapAddress_searchAddress");
				LogD.d("X-NET", "Action searccchhh!!!!!!!!!!!");
				handled = true;
				performSearch();
			} 
			return handled;
		}

	};
	
	@Override
    public void onResume(){
    	super.onResume();
    	// A zero in either coordinate counts as no position given. For example, latitude 40.4 with
    	// longitude 0.0 still starts GPS. The observer is registered again on each such resume.
    	if(latitude == 0d || longitude==0d){
		    // GPS
			ClientApplication.getInstance().startGPSTracker(getActivity());
			ClientApplication.getInstance().getGpsTrackerFunction().getGpsTracker().registerObserver(this);
    	} else {
    		mapFragment.setMyLocation(latitude, longitude);
    	}
    }

	@Override
	public void onStop() {
		super.onStop();
		// GPS
		ClientApplication.getInstance().getGpsTrackerFunction().getGpsTracker().removeObserver(this);
		ClientApplication.getInstance().stopGPSTracker();
	}

	@Override
	public void update(double latitude, double longitude) {
		mapFragment.setMyLocation(latitude, longitude);
		ClientApplication.getInstance().stopGPSTracker();
	}

	@Override
	public void onClick(View view) {
		ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Map", "act_mapAddress_next");
		listener.changeFragmentLocationListener(address, mapFragment.getCameraTarget());
	}
	
	/**
	 * Must be set before the button is pressed, since onClick calls it without a null check.
	 */
	public void setFragmentLocationListener(ChangeFragmentLocation listener){
		this.listener = listener;
	}

}
