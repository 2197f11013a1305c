/*
 * Edits the extra profile data of the first place in the temporary user held by the registration
 * activity: image, web page, payment forms and languages. On creation it fills the views from that
 * place. When the place has no payment forms or languages yet, it also fills them from the cached
 * services' active entries. The web field writes back on every change through a TextWatcher.
 * Payment and language rows switch the activity to their own sections by an Intent extra, and
 * preview does so only after the URL check passes. Image picking goes through a two-item dialog,
 * then CameraActivity, then onActivityResult, which stores the returned path on the place.
 */
package com.melnedor.client.fragments.profile.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedor.client.CameraActivity;
import com.melnedor.client.ProfileCompleteRegisterActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.CustomSystemListDialog;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.Media;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Service;
import com.melnedor.client.ui.StepsView;
import com.melnedor.client.utils.CheckerData;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StepFiveMainFragment extends StepRegistrationBaseFragment
        implements
            View.OnClickListener,
            DialogInterface.OnClickListener {

    /**
     * Request code used to recognise the CameraActivity result in onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE = 344;
    /**
     * Dialog positions; they must match the order of items built in setItemsInCustomListDialog.
     */
    public static final int ITEM_PHOTO = 0;
    public static final int ITEM_CAMERA = 1;

    private TextView imageHeadquarter;
    private View headquarterImageLayout;
    private ImageView headquarterImageview;
    private EditText webHeadquarter;
    private TextView paymentHeadquarter;
    private TextView languagesHeadquarter;
    private View previewButton;

    public static Fragment newInstance() {
        return new StepFiveMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ClientApplication.getInstance().getAnalyticsManager()
                .pushScreenValues("nav_additionalInfo");
        View v = inflater.inflate(R.layout.fragment_profile_step_five_main_layout, container, false);
        ((StepsView) v.findViewById(R.id.steps)).setText(R.array.complete_register_steps_name);

        imageHeadquarter = ((TextView) v.findViewById(R.id.headquarter_image_text));
        imageHeadquarter.setOnClickListener(this);
        headquarterImageLayout = v.findViewById(R.id.headquarter_image_layout);
        headquarterImageview = ((ImageView) v.findViewById(R.id.headquarter_imageview));
        headquarterImageview.setOnClickListener(this);
        webHeadquarter = ((EditText) v.findViewById(R.id.web_headquarter));
        webHeadquarter.addTextChangedListener(webTextWatcher);
        paymentHeadquarter = ((TextView) v.findViewById(R.id.payment_headquarter));
        paymentHeadquarter.setOnClickListener(this);
        languagesHeadquarter = ((TextView) v.findViewById(R.id.languages_headquarter));
        languagesHeadquarter.setOnClickListener(this);
        previewButton = v.findViewById(R.id.preview_button);
        previewButton.setOnClickListener(this);

        setDataServicesPlaces();

        return v;
    }

    /**
     * Copies each edit straight into the first place, so the model always holds the current text,
     * including text set by checkError.
     */
    private TextWatcher webTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0)
                    .setWebPage(s.toString());
        }
    };

    /**
     * Assumes the temporary user's places list has at least one entry, since get(0) runs before
     * any check. The null check covers only a null first element.
     */
    private void setDataServicesPlaces() {

        Place place = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);

        if (place != null) {

            // Only the first image is shown. When one exists, the placeholder text is swapped for
            // the image layout.
            if (place.getMedia() != null && place.getMedia().getImages() != null
                    && place.getMedia().getImages().size() > 0) {
                ImageManager.loadImage(activity, new File(place.getMedia().getImages().get(0)),
                        headquarterImageview, R.drawable.client_rofile_place_avatar_placeholder);
                imageHeadquarter.setVisibility(View.GONE);
                headquarterImageLayout.setVisibility(View.VISIBLE);
            }

            if (place.getWebPage() != null) {
                webHeadquarter.setText(place.getWebPage());
            }

            HeadquarterServices appServices = ((ClientApplication) activity.getApplication())
                    .getHeadquarterServices();
            // This screen never requests the services itself. If nothing is cached yet, the
            // payment and language labels keep their layout text.
            if (appServices != null) {

                List<String> payForm;
                // A stored list, even an empty one, is shown as is. Only a null list falls back to
                // the defaults.
                if (place.getPayForms() != null) {
                    payForm = place.getPayForms();
                }
                else {
                    // Defaults are the ids of every active payment. For payments P1 (active) and
                    // P2 (inactive), payForm becomes [P1]. The list is stored on the place only
                    // when at least one payment is active, so with none active the place keeps a
                    // null list and defaults are rebuilt next time.
                    payForm = new ArrayList<String>();
                    for (int i = 0; i < appServices.getPayments().size(); i++) {
                        if (appServices.getPayments().get(i).isActive()) {
                            payForm.add(appServices.getPayments().get(i).getId());
                            activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0)
                                    .setPayForms(payForm);
                        }
                    }
                }

                // Turns the id list into display names through the cached services.
                paymentHeadquarter.setText(appServices
                        .getAllNamePaymentsByListId(payForm));

                List<String> languages;
                if (place.getLanguages() != null) {
                    languages = place.getLanguages();
                }
                else {
                    // Same default rule as payments: active language ids, stored on the place only
                    // when at least one is active.
                    languages = new ArrayList<String>();
                    for (int i = 0; i < appServices.getLanguages().size(); i++) {
                        if (appServices.getLanguages().get(i).isActive()) {
                            languages.add(appServices.getLanguages().get(i).getId());
                            activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0)
                                    .setLanguages(languages);
                        }
                    }
                }

                languagesHeadquarter.setText(appServices
                        .getAllNameLanguagesByListId(languages));
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click so the keyboard from the web field does not stay over the dialog or
        // the next section.
        Utils.hideKeyboard(webHeadquarter.getWindowToken(), activity);
        Intent intent;
        switch (v.getId()) {
            case R.id.headquarter_imageview:
            case R.id.headquarter_image_text:
                ClientApplication
                        .getInstance()
                        .getAnalyticsManager()
                        .pushEventValues("Profile",
                                "act_additionalInfo_image");
                // This fragment is the dialog's listener, so the chosen position arrives in
                // onClick(DialogInterface, int).
                Dialog dialog = CustomSystemListDialog.onCreateSystemListDialog(activity,
                        R.string.profile_edit_image_profile_title, setItemsInCustomListDialog(), StepFiveMainFragment.this);
                dialog.show();
                break;
            case R.id.payment_headquarter:
                ClientApplication
                        .getInstance()
                        .getAnalyticsManager()
                        .pushEventValues("Profile",
                                "act_additionalInfo_payForms");
                // Switch to the payment forms section
                intent = new Intent();
                // The activity reads this extra to decide which section to show; the key string
                // must match what it expects.
                intent.putExtra("ProfileCompleteRegisterActivity:section",
                        ProfileCompleteRegisterActivity.SECTION_STEP_FIVE_PAYMENT);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.languages_headquarter:
                ClientApplication
                        .getInstance()
                        .getAnalyticsManager()
                        .pushEventValues("Profile",
                                "act_additionalInfo_languages");
                // Switch to the languages section
                intent = new Intent();
                intent.putExtra("ProfileCompleteRegisterActivity:section",
                        ProfileCompleteRegisterActivity.SECTION_STEP_FIVE_LANGUAGES);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.preview_button:
                ClientApplication
                        .getInstance()
                        .getAnalyticsManager()
                        .pushEventValues("Profile",
                                "act_additionalInfo_preview");
                // The preview section opens only when the URL check passes. On failure the field
                // shows its error and the user stays here.
                if (!checkError()) {
                    // Switch to the profile preview section
                    intent = new Intent();
                    intent.putExtra("ProfileCompleteRegisterActivity:section",
                            ProfileCompleteRegisterActivity.SECTION_STEP_PREVIEW);
                    activity.updateSectionFromIntent(intent);
                }
                break;

        }
    }

    /**
     * An empty web field is allowed and returns no error. Otherwise the text is first given a
     * protocol by Utils.addProtocolToUrl and then validated. Setting the text here also fires the
     * watcher, so the place stores the adjusted URL whether it is valid or not.
     */
    private boolean checkError() {
        boolean error = false;

        if (!webHeadquarter.getText().toString().isEmpty()) {
            webHeadquarter.setText(Utils.addProtocolToUrl(webHeadquarter.getText().toString()));
            if (!CheckerData.isUrlValid(webHeadquarter.getText().toString())) {
                webHeadquarter.setError(getString(R.string.no_url_valid));
                error = true;
            }
        }

        return error;
    }

    private List<Pair<Integer, Integer>> setItemsInCustomListDialog() {

        // Each pair is an icon and a label resource. The order fixes which dialog position means
        // ITEM_PHOTO or ITEM_CAMERA.
        List<Pair<Integer, Integer>> items = new ArrayList<Pair<Integer, Integer>>();

        items.add(new Pair<Integer, Integer>(R.drawable.ic_photo_app,
                R.string.profile_edit_image_photo_option));
        items.add(new Pair<Integer, Integer>(R.drawable.ic_camera_app,
                R.string.profile_edit_image_camera_option));

        return items;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    // CameraActivity returns the saved image path under this key.
                    String pathImage = data.getStringExtra("CameraActivity:returnedItem");
                    // Replaces any earlier images with a list holding only the new path.
                    List<String> images = new ArrayList<String>();
                    images.add(pathImage);
                    // Creates the Media holder on first use so setImages has somewhere to write.
                    if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getMedia() == null) {
                        activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setMedia(new Media());
                    }
                    activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getMedia()
                            .setImages(images);
                    // Shows the new image at once and swaps the placeholder text for the image
                    // layout, as setDataServicesPlaces does for a stored image.
                    ImageManager.loadImage(activity, new File(pathImage),
                            headquarterImageview, R.drawable.client_rofile_place_avatar_placeholder);
                    imageHeadquarter.setVisibility(View.GONE);
                    headquarterImageLayout.setVisibility(View.VISIBLE);

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // Put first as a default. A later putExtra with the same key replaces it, so a `which`
        // outside both cases keeps the gallery source.
        intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_GALLERY);
        intent.putExtra("CameraActivity:widthImageSize", Constants.IMAGE_WIDTH_NEW);
        intent.putExtra("CameraActivity:heightImageSize", Constants.IMAGE_HEIGHT_NEW);
        // Image source: 563 for the photo option, 562 for the camera option
        switch (which) {
            case ITEM_PHOTO:
                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_GALLERY);
                break;
            case ITEM_CAMERA:
                intent.putExtra("CameraActivity:typeSource", CameraActivity.ITEM_FROM_CAMERA);
                break;

        }
        // Started from the fragment so the result comes back to this fragment's onActivityResult
        // with CAMERA_REQUEST_CODE.
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

}
