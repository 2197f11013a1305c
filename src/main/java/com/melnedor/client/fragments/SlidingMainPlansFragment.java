/*
 * Abstract base for plan-list fragments whose list header says where the user is and lets them
 * change it. addListViewHeader builds that header and must run before any address is shown,
 * because it alone sets whereAreYouText. On each onResume the fragment shows the cached
 * geocodedAddress, or starts a reverse-geocoding lookup through LocationAddress for the current
 * latitude and longitude; the handler caches the result and writes it into the header. The
 * header's two buttons either open SelectNewPositionActivity for a result under
 * CHANGE_LOCATION_REQUEST_CODE or tell the registered OnChangeLocationListener to use the current
 * location.
 */
package com.melnedor.client.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.R;
import com.melnedor.client.SelectNewPositionActivity;
import com.melnedor.client.gps.LocationAddress;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;
import java.util.List;

public abstract class SlidingMainPlansFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SlidingMainPlansFragment.class.getSimpleName();

    public static final int CHANGE_LOCATION_REQUEST_CODE = 658;
    public static final int DETAIL_I_LIKE_IT_CHANGE_REQUEST_CODE = 1357;
    public static String DETAIL_I_LIKE_IT_PLAN_ID_EXTRA = "SlidingMainPlansFragment::PLANIDILIKEIT";

    private Activity activity;

    protected double latitude;
    protected double longitude;

    protected TextView whereAreYouText;
    protected List<Plan> plans = new ArrayList<>();

    protected String geocodedAddress = null;

    /**
     * The lookup can finish after the fragment has left its activity, so each callback checks
     * isAdded before touching views.
     */
    protected LocationAddress.AsyncHandlerLocation locationAddressHandler = new LocationAddress.AsyncHandlerLocation() {

        @Override
        public void onSuccess(Address result) {
            // The address is cached even when the fragment is detached, so the next onResume shows
            // it without geocoding again.
            geocodedAddress = LocationAddress.getFullAddress(result);
            if (isAdded()) {
                setGeocodedAddress();
            }
        }

        @Override
        public void onFailure() {
            if (isAdded()) {
                // A failure leaves geocodedAddress null, so the next onResume starts a new lookup.
                whereAreYouText.setText(R.string.no_geocoding_address_text);
                LogD.i(TAG, "No se ha podido hacer el Geocoding");
            }
        }
    };

    private OnChangeLocationListener onChangeLocationListener;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<Plan> getPlans() {
        return plans;
    }

    /**
     * whereAreYouText is only set here, and setGeocodedAddress and the geocoding callbacks use it.
     * Passing false makes the header unselectable.
     */
    protected void addListViewHeader(LayoutInflater inflater, ListView listview) {
        View header = inflater.inflate(R.layout.fragment_sliding_tab_header_around_plans, listview, false);

        whereAreYouText = (TextView) header.findViewById(R.id.where_are_you_text);

        View changeLocationButton = header.findViewById(R.id.change_location_button);
        changeLocationButton.setOnClickListener(this);

        View currentLocationButton = header.findViewById(R.id.current_location_button);
        currentLocationButton.setOnClickListener(this);

        listview.addHeaderView(header, null, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is kept as the context for the geocoder and for the intent built in
        // onClick.
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached address is reused; a pending or failed lookup leaves it null, so each resume
        // asks again.
        if (geocodedAddress != null) {
            setGeocodedAddress();
        } else {
            geocodeLocationAddress(latitude, longitude);
        }
    }

    protected void geocodeLocationAddress(double latitude, double longitude) {
        LocationAddress locationAddress = new LocationAddress(activity, latitude, longitude);
        locationAddress.getAddress(locationAddressHandler);
    }

    protected void setGeocodedAddress() {
        // The address fills the format argument of plans_where_are_you, and the result is parsed
        // as HTML so markup in that string resource is rendered.
        String address = getString(R.string.plans_where_are_you, geocodedAddress);
        Spanned htmlAddress = Html.fromHtml(address);
        // Needs addListViewHeader to have run; whereAreYouText is null before that.
        whereAreYouText.setText(htmlAddress);
    }

    public abstract String getCategoryId();

    public abstract void setLatLng(double latitude, double longitude);

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_location_button) {
            Intent intent = new Intent(activity, SelectNewPositionActivity.class);

            // The point (0, 0) is taken as no known position: (0, 0) sends no extra, while (40.4,
            // 0) sends one.
            if (latitude != 0 || longitude != 0) {
                intent.putExtra("newPositionExtra",  new LatLng(latitude, longitude));
            }

            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under request code 658.
            startActivityForResult(intent, CHANGE_LOCATION_REQUEST_CODE);
        } else if (view.getId() == R.id.current_location_button) {
           // With no listener set, a tap on the current-location button does nothing.
           if (onChangeLocationListener != null) {
               onChangeLocationListener.onChangeLocation();
           }
        }
    }

    public void setOnChangeLocationListener(
            OnChangeLocationListener onChangeLocationListener) {
        this.onChangeLocationListener = onChangeLocationListener;
    }

    /**
     * Lets the host react when the user asks to go back to their current location.
     */
    public interface OnChangeLocationListener {
        void onChangeLocation();
    }
}
