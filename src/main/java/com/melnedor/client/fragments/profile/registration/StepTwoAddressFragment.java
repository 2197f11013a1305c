/*
 * Collects the business address for step two of registration and writes it into the first place of
 * the user data the activity is editing. newInstance packs either a geocoded Address or bare
 * camera coordinates into the arguments, and onCreateView binds the views and prefills them from
 * those arguments and the existing place. The zip field and the province picker are linked: the
 * first two zip characters select the province name shown, and picking a province writes two
 * characters into the zip field. Next validates the fields, copies them and the stored coordinates
 * into the place, hides the keyboard and asks the activity to advance.
 */
package com.melnedor.client.fragments.profile.registration;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.CustomListDialog;
import com.melnedor.client.model.Place;
import com.melnedor.client.utils.CheckerData;
import com.melnedor.liblib.constants.ProvinceCode;
import com.melnedor.liblib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment che visualizza e gestisce lo step 2 della registrazione relativo all'indirizzo dell'attività. Nella
 * view di questo fragment sono presenti cinque {@link android.widget.EditText} -street, number, floor, city and
 * zip code- ,un {@link android.widget.TextView}-Province- e un {@link android.widget.Button}-next- .
 *
 */
public class StepTwoAddressFragment extends StepRegistrationBaseFragment implements View.OnClickListener,
        TextWatcher {

    /**
     * Keys of the arguments bundle that newInstance writes and fillTextViews reads.
     */
    private static final String STREET_EXTRAS = "street";
    private static final String STREET_NUMBER_EXTRAS = "streetNumber";
    private static final String CITY_EXTRAS = "city";
    private static final String ZIP_EXTRAS = "zip";
    private static final String PROVINCE_EXTRAS = "province";
    private static final String LATITUDE_EXTRAS = "latitude";
    private static final String LONGITUDE_EXTRAS = "longitude";
    private static final String FLOOR_EXTRAS = "floor";

    private EditText streetHeadquarter;
    private EditText numberHeadquarter;
    private EditText floorHeadquarter;
    private EditText cityHeadquarter;
    private EditText zipcodeHeadquarter;
    private TextView provinceHeadquarter;

    /**
     * First place of the business in the activity's temporary edit data; next overwrites its
     * address fields directly, and setAddressToPlace creates one only if it is null.
     */
    private Place place;

    /**
     * Loaded from the arguments in fillTextViews and stored in the place as a list holding
     * latitude then longitude when next is pressed.
     */
    private double latitude;
    private double longitude;
    /**
     * Argument strings from the geocoder; each is null when the fragment was built from camera
     * coordinates only.
     */
    private String street;
    private String streetNumber;
    private String city;
    private String zip;
    private String province;
    private String floor;

    private ProgressBar progressBar;

    /**
     * With an Address, the arguments get the thoroughfare as street, the sub-thoroughfare as
     * number, and the postal code, locality, sub-admin area as province, plus its coordinates.
     * Without one, they get only the camera latitude and longitude.
     */
    public static Fragment newInstance(Address locationAddress, LatLng latLngCamera) {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues
                ("nav_address");
        Fragment f = new StepTwoAddressFragment();
        Bundle args = new Bundle();
        if (locationAddress != null) {
            args.putString(STREET_EXTRAS, locationAddress.getThoroughfare());
            args.putString(STREET_NUMBER_EXTRAS, locationAddress.getSubThoroughfare());
            args.putString(ZIP_EXTRAS, locationAddress.getPostalCode());
            args.putString(CITY_EXTRAS, locationAddress.getLocality());
            args.putString(PROVINCE_EXTRAS, locationAddress.getSubAdminArea());
            args.putDouble(LATITUDE_EXTRAS, locationAddress.getLatitude());
            args.putDouble(LONGITUDE_EXTRAS, locationAddress.getLongitude());
        } else {
            args.putDouble(LATITUDE_EXTRAS, latLngCamera.latitude);
            args.putDouble(LONGITUDE_EXTRAS, latLngCamera.longitude);

        }

        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get(0) needs the places list to hold at least one element, otherwise it throws.
        this.place = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_step_two_address_layout, container, false);

        streetHeadquarter = (EditText) v.findViewById(R.id.street_headquarter);
        numberHeadquarter = (EditText) v.findViewById(R.id.number_headquarter);
        floorHeadquarter = (EditText) v.findViewById(R.id.floor_headquarter);
        cityHeadquarter = (EditText) v.findViewById(R.id.city_headquarter);
        zipcodeHeadquarter = (EditText) v.findViewById(R.id.zipcode_headquarter);
        // The watcher is added before fillTextViews runs, so prefilling the zip field already
        // triggers the province lookup in afterTextChanged.
        zipcodeHeadquarter.addTextChangedListener(this);
        provinceHeadquarter = (TextView) v.findViewById(R.id.province_headquarter);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        View nextButton = v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        provinceHeadquarter.setOnClickListener(this);

        fillTextViews();
        return v;
    }

    /**
     * Runs on every view creation, so the fields are refilled from the arguments and the place
     * each time. If place is null, the coordinates and strings are still loaded but every field
     * stays empty. Floor comes only from the place, since the arguments never carry it.
     */
    private void fillTextViews() {
        latitude = getArguments().getDouble(LATITUDE_EXTRAS);
        longitude = getArguments().getDouble(LONGITUDE_EXTRAS);
        street = getArguments().getString(STREET_EXTRAS);
        streetNumber = getArguments().getString(STREET_NUMBER_EXTRAS);
        city = getArguments().getString(CITY_EXTRAS);
        zip = getArguments().getString(ZIP_EXTRAS);
        province = getArguments().getString(PROVINCE_EXTRAS);

        if (place != null) {
            if (place.getStreet() != null && place.getStreet() == street) {
                streetHeadquarter.setText(place.getStreet());
            } else {
                streetHeadquarter.setText(street);
            }
            if (place.getStreetNumber() != null && place.getStreetNumber() == streetNumber) {
                numberHeadquarter.setText(place.getStreetNumber());
            } else {
                numberHeadquarter.setText(streetNumber);
            }

            if (place.getFloor() != null) {
                floorHeadquarter.setText(place.getFloor());
            }
            if (place.getCity() != null && place.getCity() == city) {
                cityHeadquarter.setText(place.getCity());
            } else {
                cityHeadquarter.setText(city);
            }

            if (place.getZip() != null && place.getZip() == zip) {
                zipcodeHeadquarter.setText(place.getZip());
            } else {
                zipcodeHeadquarter.setText(zip);
            }
            // The province is set after the zip, so this text replaces the name the zip watcher
            // just resolved. A stored place value is a code turned into a name through
            // ProvinceCode, while the argument value is shown as the geocoder gave it.
            if (place.getProvince() != null && place.getProvince() == province) {
                provinceHeadquarter.setText(ProvinceCode.getNameByCode(place.getProvince()));
            } else {
                provinceHeadquarter.setText(province);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.province_headquarter:
                // Names are listed in ProvinceCode.values() order, so the index the dialog returns
                // maps straight back to the enum entry in onClickListDialog.
                CharSequence sequence[] = new CharSequence[ProvinceCode.values().length];
                for (int i = 0; i < ProvinceCode.values().length; i++) {
                    sequence[i] = ProvinceCode.values()[i].getName().toString();
                }

                Dialog dialog = CustomListDialog.onCreateDialog(activity, getString(R.string
                                .pick_province),
                        sequence, onClickListDialog);
                dialog.show();
                break;
            case R.id.next_button:
                ClientApplication.getInstance().getAnalyticsManager()
                        .pushEventValues("Profile", "act_address_next");
                // Nothing is saved or advanced while any required field fails; hasError has
                // already marked every failing field.
                if (!hasError()) {
                    setAddressToPlace();
                    List<Double> loc = new ArrayList<>();
                    loc.add(latitude);
                    loc.add(longitude);
                    place.setLoc(loc);
                    // The keyboard is hidden using the decor view's window token before the
                    // activity moves to the next step.
                    Utils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken(), this.activity);
                    activity.goFromAddressStepToNextStep();
                }
                break;
        }
    }

    /**
     * Handles a pick in the province list: the index which selects ProvinceCode.values()[which],
     * matching the order used to build the list.
     */
    private DialogInterface.OnClickListener onClickListDialog = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ProvinceCode province = ProvinceCode.values()[which];
            provinceHeadquarter.setText(province.getName());
            // Replaces the zip text with the first two characters of the code. That fires
            // afterTextChanged, which clears the province view and resolves the name again from
            // those two characters.
            zipcodeHeadquarter.setText(province.getCode().toCharArray(), 0, 2);
        }
    };

    /**
     * Checks every required field without stopping at the first, so each empty one gets its own
     * error at once; floor is optional. Zip gets the required-field error when empty and otherwise
     * the CheckerData format check, so it shows at most one error.
     */
    private boolean hasError() {
        boolean error = false;
        if (streetHeadquarter.getText().toString().isEmpty()) {
            streetHeadquarter.setError(getString(R.string.profile_registration_required_field));
            error = true;
        }
        if (numberHeadquarter.getText().toString().isEmpty()) {
            numberHeadquarter.setError(getString(R.string.profile_registration_required_field));
            error = true;
        }
        if (cityHeadquarter.getText().toString().isEmpty()) {
            cityHeadquarter.setError(getString(R.string.profile_registration_required_field));
            error = true;
        }
        if (zipcodeHeadquarter.getText().toString().isEmpty()) {
            zipcodeHeadquarter.setError(getString(R.string.profile_registration_required_field));
            error = true;
        } else if (!CheckerData.isPostalCodeValid(zipcodeHeadquarter.getText().toString())) {
            zipcodeHeadquarter.setError(getString(R.string.profile_registration_postal_code_no_valid));
            error = true;
        }

        return error;
    }

    /**
     * Copies the current field texts into the place. The province saved is the first two
     * characters of the zip text, not the text shown in the province view; validation in hasError
     * runs first in onClick.
     */
    private void setAddressToPlace() {
        if (place == null)
            place = new Place();
        place.setStreet(streetHeadquarter.getText().toString());
        place.setStreetNumber(numberHeadquarter.getText().toString());
        place.setFloor(floorHeadquarter.getText().toString());
        place.setCity(cityHeadquarter.getText().toString());
        place.setZip(zipcodeHeadquarter.getText().toString());
        place.setProvince(zipcodeHeadquarter.getText().toString().substring(0, 2));

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Cleared first so that a zip shorter than two characters, or with a prefix matching no
        // code, leaves the province empty.
        provinceHeadquarter.setText("");
        if (editable.length() >= 2) {
            // Compares the first two characters with every code; if more than one entry matches,
            // the last match in enum order is the name left showing.
            for (int i = 0; i < ProvinceCode.values().length; i++) {
                CharSequence sub = editable.toString().subSequence(0, 2);
                if (ProvinceCode.values()[i].getCode().equals(sub.toString())) {
                    provinceHeadquarter.setText(ProvinceCode.values()[i].getName());
                }
            }
        }
    }
}
