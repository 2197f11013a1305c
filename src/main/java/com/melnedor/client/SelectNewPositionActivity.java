/*
 * Lets the user pick a point on a map and returns the camera centre as a LatLng under
 * MAP_POSITION_EXTRA. The map starts at a position passed in the intent, or else at the first GPS
 * fix, and the user can move it by dragging or by typing an address that the Geocoder resolves.
 * When the Geocoder returns several matches they are listed, and tapping one moves the map. Every
 * camera move starts an asynchronous reverse lookup whose result is shown in a balloon above the
 * map. GPS tracking starts in onResume when no position was passed and stops after the first fix
 * or in onStop.
 */
package com.melnedor.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.GpsSettingDialogFragment;
import com.melnedor.client.gps.GPSTrackerClient;
import com.melnedor.client.gps.GPSTrackerObserverInterface;
import com.melnedor.client.gps.LocationAddress;
import com.melnedor.liblib.utils.LogD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectNewPositionActivity extends Activity implements GPSTrackerObserverInterface, View.OnClickListener, GoogleMap.OnCameraChangeListener {

    /** Tag to identify new position extra of selecting position activity */
    public final static String MAP_POSITION_EXTRA = "newPositionExtra";

    /** Map */
    private GoogleMap map;

    /**
     * Zoom used when the map jumps to a searched address; the intent position and GPS fix use 15
     * instead.
     */
    public static final int ZOOM_LEVEL = 16;
    
    private boolean isFirstLoaded = true;

    /** Address of the map current position */ 
    private View ballonAddressLayout;
    private TextView ballonAddressText;
    
    private EditText newDirection;
    
    private RelativeLayout layoutList;
    
    /** List addresses */
    private ListView listView;
    
    /**
     * Results of the latest search; list row positions index into it because the list is built
     * from it in the same order.
     */
    private List<Address> mAddresses;
    
    TextView.OnEditorActionListener onEditActionListener = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed; other actions return false and keep
            // their default handling.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                LogD.d("X-NET", "Action searccchhh!!!!!!!!!!!");
                handled = true;
                performSearch();
            }
            return handled;
        }
    };
    
    AdapterView.OnItemClickListener onItemListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Hiding the list first returns the map to full view before the camera moves.
            layoutList.setVisibility(View.GONE);
            Address address = mAddresses.get(position);
            moveAndKeepPosition(address.getLatitude(), address.getLongitude());
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_new_position_layout);

        // Get the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final View newLocationButton = findViewById(R.id.new_location_button);
        newLocationButton.setOnClickListener(this);

        ballonAddressLayout = findViewById(R.id.ballon_address_layout);
        ballonAddressText = (TextView) findViewById(R.id.ballon_address_text);

        newDirection = (EditText) findViewById(R.id.new_direction);
        listView = (ListView) findViewById(R.id.list_view);
        layoutList = (RelativeLayout) findViewById(R.id.list_layout);
        
        newDirection.setOnEditorActionListener(onEditActionListener);
        listView.setOnItemClickListener(onItemListListener);
        
        // Check that Google Play services are available
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            // Get the error dialog from Google Play services
            final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
            // Not cancelable, so the user cannot dismiss the dialog and use the screen without
            // Play services.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Without Play services there is no map: the error dialog is all this screen shows.
        if (map == null) {
            return;
        }
        
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            
            @Override
            public boolean onMyLocationButtonClick() {

                final GPSTrackerClient gps = ClientApplication.getInstance().getGpsTrackerFunction().getGpsTracker();
                if (gps != null) {
                    // A fix of exactly 0,0 is taken to mean no position is known yet, so the GPS
                    // settings dialog is offered instead.
                    if (gps.getLatitude() == 0 && gps.getLongitude() == 0) {
                        final Dialog dialog = GpsSettingDialogFragment.onCreateAlertDialog(SelectNewPositionActivity.this);
                        dialog.show();
                    }
                }

                // Returning false lets the map run its own centring on the device location as
                // well.
                return false;
            }
        });
        
    }
    
    private void performSearch() {
        // The keyboard is hidden before the lookup so the result list or moved map is not covered.
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(newDirection.getWindowToken(), 0);
        
        searchNewLocation();
    }
    
    /**
     * Method to get the location of the typed address and move the map to it
     */
    private void searchNewLocation() {
        // The list of an earlier search is hidden first, since its rows no longer match mAddresses.
        layoutList.setVisibility(View.GONE);
        mAddresses = new ArrayList<Address>();
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        final String valueSearchable = newDirection.getText().toString();
        final List<String> values = new ArrayList<String>();
        try {
            // At most 5 matches; one match moves the map at once, several are listed, and none
            // shows a toast.
            mAddresses = geoCoder.getFromLocationName(valueSearchable, 5); // Maximium 5 addresses
            if (mAddresses != null && mAddresses.size() > 0) {
                if (mAddresses.size() == 1) {
                    moveAndKeepPosition(mAddresses.get(0).getLatitude(), mAddresses.get(0).getLongitude());
                } else {
                    for (int i = 0; i < mAddresses.size(); i++) {
                        
                        LogD.d("X-NET", "Dirección ***** [" + mAddresses.get(i).toString() + "]");
                        
                        values.add(getAddressToShow(mAddresses.get(i)));
                    }
                    listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, values));
                    layoutList.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(this, "No se han encontrado direcciones", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            // On an IOException the list stays hidden and the map stays where it is.
            e.printStackTrace();
        }
    }
    
    private String getAddressToShow(Address address) {
        String result = "";
       for (int i = 0; i <= address.getMaxAddressLineIndex() ; i++) {
           result += address.getAddressLine(i) + ", ";
       }
       // Drops the trailing ", ", so "A, B, " becomes "A, B"; an address with no lines yields an
       // empty string.
       if (result.length() > 2) {
           result = result.substring(0, result.length() - 2);
       }
       return result;
    }
    
    /**
     * Method to move the position keeping other data
     * @param latitude New latitude
     * @param longitude New longitude
     */
    private void moveAndKeepPosition(final double latitude, final double longitude) {
        
        LogD.d("X-NET", 
                "moveAndKeepPosition:: latitude[" + latitude + "] longitude[" + longitude + "]");
        
        movePosition(latitude, longitude);
    }
    
    /**
     * Method to move the map to the given position
     * @param latitude New latitude
     * @param longitude New longitude
     */
    private void movePosition(final double latitude, final double longitude) {
        if (map == null) {
            return;
        }
        // moveCamera jumps without animation, unlike setMyLocation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), ZOOM_LEVEL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (map == null) {
            return;
        }

        // The map is configured again on each resume, before the camera is moved.
        setUpMap();

        // A position from the caller takes precedence; GPS is started only without it.
        LatLng latLng = getIntent().getParcelableExtra(MAP_POSITION_EXTRA);

        if (latLng != null) {
            setMyLocation(latLng.latitude, latLng.longitude);

        } else {
            ClientApplication.getInstance().startGPSTracker(this);
            // GPS fixes then reach update, which centres the map.
            ClientApplication.getInstance().getGpsTrackerFunction().getGpsTracker().registerObserver(this);
        }

    }

    /**
     * Method to configure the map
     */
    private void setUpMap() {

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Needed for the my-location button handled in onCreate.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        
        int dpPadding = (int) getResources().getDimension(R.dimen.spacing_xxxlarge);
        // Equal top and bottom padding keeps the padded area's centre, which is the camera target
        // returned by onClick, in the middle of the view.
        map.setPadding(0, dpPadding, 0, dpPadding);

        // Every camera move, including those made by search or GPS, triggers an address lookup.
        map.setOnCameraChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The observer is removed even when the intent supplied a position and none was
        // registered.
        ClientApplication.getInstance().getGpsTrackerFunction().getGpsTracker().removeObserver(this);
        ClientApplication.getInstance().stopGPSTracker();
    }

    @Override
    public void update(final double latitude, final double longitude) {

        setMyLocation(latitude, longitude);

        // The tracker is stopped after the first fix, so the map centres on GPS only once per
        // resume.
        ClientApplication.getInstance().stopGPSTracker();
    }

    /**
     * Set the given location to the map and center it and set the zoom
     * 
     * @param latitude The latitude
     * @param longitude The longitude
     */
    private void setMyLocation(final double latitude, final double longitude) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        // Without a map there is no position to return, so the screen stays open.
        if (map == null) {
            return;
        }

        final LatLng centerMap = map.getCameraPosition().target;

        Intent data = new Intent();
        data.putExtra(MAP_POSITION_EXTRA, centerMap);
        // The caller receives the point at the centre of the padded map area under
        // MAP_POSITION_EXTRA.
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        setAddress(cameraPosition.target);
    }

    /**
     * Method to look up and show the address of the given map position.
     */
    private void setAddress(LatLng target) {
        // The result arrives later in locationAddressHandler, not as a return value.
        new LocationAddress(this, target.latitude, target.longitude).getAddress(locationAddressHandler);
    }

    /**
     * AsyncHandlerLocation to process the asynchronies process of retrieving the address of
     * the selected location in the map.
     */
    private LocationAddress.AsyncHandlerLocation locationAddressHandler = new LocationAddress.AsyncHandlerLocation() {

        @Override
        public void onSuccess(final Address result) {
            // A lookup that finds no address hides the balloon instead of showing stale text.
            if (result != null) {
            	ballonAddressLayout.setVisibility(View.VISIBLE);
                ballonAddressText.setText(LocationAddress.getFullAddress(result));
            } else {
            	ballonAddressLayout.setVisibility(View.GONE);
            }
        }

		@Override
        public void onFailure() {
			// On a failed lookup the balloon is hidden as well.
			ballonAddressLayout.setVisibility(View.GONE);
        }
    };

    /** {@inheritDoc} */
    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving by Up sets no result, so the caller gets the default RESULT_CANCELED
                // with no position.
                finish();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

}
