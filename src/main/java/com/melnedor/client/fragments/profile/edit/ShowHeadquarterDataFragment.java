/*
 * Shows the first place of the signed-in user's business as read-only text and images, reading the
 * user object held by ClientApplication. Place type names and service, payment and language names
 * are resolved through two lookup lists cached on the application. When either list is missing,
 * PlaceManager fetches it, the main layout is hidden, and the matching handler caches the result
 * and calls fillViews again. Images come from a local file when the stored path exists on disk,
 * otherwise from a remote download. Admin users also get an edit menu item that switches the
 * hosting activity to the headquarter edit section.
 */
package com.melnedor.client.fragments.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnedor.client.ProfileEditDataActivity;
import com.melnedor.client.R;
import com.melnedor.client.WebViewActivity;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.model.TypeHeadquarterList;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.client.utils.ImageUtils;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.LogD;

import java.io.File;

public class ShowHeadquarterDataFragment extends EditProfileBaseFragment {

    /**
     * Both lookup lists stay null until read from the application cache or set by a handler;
     * fillViews leaves the fields that depend on a null list untouched.
     */
    private HeadquarterServices appServices;
    private TypeHeadquarterList appType;

    private TextView headquarterName;
    private TextView headquarterAddress;
    private TextView headquarterScheduleWeekDays;
    private TextView headquarterScheduleOpen;
    private TextView headquarterScheduleClose;
    private TextView headquarterType;
    private TextView headquarterPayment;
    private TextView headquarterServices;
    private TextView headquarterPhone;
    private TextView headquarterWeb;
    private TextView headquarterLanguages;
    private TextView headquarterWhyGo;
    private View progress;
    private ImageView headquarterLogo;
    private ImageView headquarterImage;
    private View layoutMain;

    /**
     * Each call records the place-info screen with analytics before it creates the fragment.
     */
    public static Fragment newInstance() {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_placeInfo");
        return new ShowHeadquarterDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would never run, so the admin edit item would not
        // appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit_show_headquarter_data, container, false);
        layoutMain = rootView.findViewById(R.id.layout_main);
        headquarterName = (TextView) rootView.findViewById(R.id.headquarter_name);
        headquarterAddress = (TextView) rootView.findViewById(R.id.headquarter_address);
        headquarterLogo = (ImageView) rootView.findViewById(R.id.headquarter_logo);
        headquarterWhyGo = (TextView) rootView.findViewById(R.id.headquarter_why_go);
        headquarterScheduleWeekDays = (TextView) rootView.findViewById(R.id.headquarter_schedule_week_days);
        headquarterScheduleOpen = (TextView) rootView.findViewById(R.id.headquarter_schedule_open);
        headquarterScheduleClose = (TextView) rootView.findViewById(R.id.headquarter_schedule_close);
        headquarterType = (TextView) rootView.findViewById(R.id.headquarter_type);
        headquarterServices = (TextView) rootView.findViewById(R.id.headquarter_services);
        headquarterImage = (ImageView) rootView.findViewById(R.id.headquarter_imageview);
        headquarterPhone = (TextView) rootView.findViewById(R.id.headquarter_phone);
        headquarterWeb = (TextView) rootView.findViewById(R.id.headquarter_web);
        headquarterPayment = (TextView) rootView.findViewById(R.id.headquarter_payment);
        headquarterLanguages = (TextView) rootView.findViewById(R.id.headquarter_languages);
        progress = rootView.findViewById(R.id.progress);

        // Each lookup list is checked on its own. If both are cached, fillViews runs twice, and
        // the second pass only adds the services-based fields.
        if (isAdded()) {
            if (((ClientApplication) activity.getApplication()).getHeadquarterTypeList() != null) {
                appType = ((ClientApplication) activity.getApplication()).getHeadquarterTypeList();
                fillViews();
            } else {
                // The progress indicator is shown only while the type list loads; the services
                // branch below hides the layout without showing it.
                PlaceManager.getListTypePlaces(activity, listTypePlacesHandler);
                progress.setVisibility(View.VISIBLE);
                layoutMain.setVisibility(View.GONE);
            }


            if (((ClientApplication) activity.getApplication()).getHeadquarterServices() != null) {
                appServices = ((ClientApplication) activity.getApplication()).getHeadquarterServices();
                fillViews();
            } else {
                PlaceManager.getListServicesPlaces(activity, listServicesPlacesHandler);
                layoutMain.setVisibility(View.GONE);
            }
        }
        return rootView;
    }


    /**
     * Only the place at index 0 is shown, and nothing is filled when the place list is null or
     * empty. Each field is set only when its source value is non-null, so a missing value keeps
     * whatever text the layout had.
     */
    private void fillViews() {

        CokeUser cokeUser = ((ClientApplication) activity.getApplication()).getCokeUser();

        if (cokeUser.getBusiness().getPlaces() != null &&
                cokeUser.getBusiness().getPlaces().size() > 0) {


            if (cokeUser.getBusiness().getPlaces().get(0).getName() != null) {
                headquarterName.setText(cokeUser.getBusiness().getPlaces().get(0).getName());
            }

            // The street value decides whether anything is shown, but the text comes from
            // getFullAddress.
            if (cokeUser.getBusiness().getPlaces().get(0).getStreet() != null) {
                headquarterAddress.setText(cokeUser.getBusiness().getPlaces().get(0).getFullAddress());
            }

            if (cokeUser.getBusiness().getPlaces().get(0).getWhyGo() != null) {
                headquarterWhyGo.setText(cokeUser.getBusiness().getPlaces().get(0).getWhyGo());
            }

            if (cokeUser.getBusiness().getPlaces().get(0).getSchedule() != null) {
                if (cokeUser.getBusiness().getPlaces().get(0).getSchedule().getStringDays() != null) {
                    // The day text is built by CalendarUtils from the whole schedule object, even
                    // though the check is on getStringDays.
                    headquarterScheduleWeekDays.setText(CalendarUtils.getDaysOfWeekToString(getResources(), cokeUser.getBusiness().getPlaces().get(0).getSchedule()));
                }

                if (cokeUser.getBusiness().getPlaces().get(0).getSchedule().getStartHour() != null) {
                    // The hour is passed as a format argument into a localized string, so its
                    // wording and placement come from the resource.
                    headquarterScheduleOpen.setText(getString(R.string.profile_registration_step_preview_schedule_open,
                            cokeUser.getBusiness().getPlaces().get(0).getSchedule().getStartHour()));
                }

                if (cokeUser.getBusiness().getPlaces().get(0).getSchedule().getEndHour() != null) {
                    headquarterScheduleClose.setText(getString(R.string.profile_registration_step_preview_schedule_close,
                            cokeUser.getBusiness().getPlaces().get(0).getSchedule().getEndHour()));
                }
            }

            // The place stores only a type id, and appType turns it into a display name.
            if (cokeUser.getBusiness().getPlaces().get(0).getTypeid() != null && appType != null) {
                headquarterType.setText(appType.getNameById(cokeUser.getBusiness().getPlaces().get(0).getTypeid()));
            }

            if (cokeUser.getBusiness().getPlaces().get(0).getServicesid() != null && appServices != null) {
                // The place stores a list of service ids, and appServices joins their names into
                // one text.
                headquarterServices.setText(appServices.getAllNameServicesByListId(cokeUser.getBusiness().getPlaces().get(0).getServicesid()));
            }

            // For both logo and main image, a path that names an existing file is decoded from
            // disk. Any other value is treated as a remote image id, with a rounded download for
            // the logo and a sized download for the picture.
            if (cokeUser.getBusiness().getPlaces().get(0).getMedia() != null) {
                if (cokeUser.getBusiness().getPlaces().get(0).getMedia().getAvatar() != null) {
                    File file = new File(cokeUser.getBusiness().getPlaces().get(0).getMedia().getAvatar());

                    if (file != null && file.exists()) {
                        loadImageFile(cokeUser.getBusiness().getPlaces().get(0).getMedia().getAvatar(), headquarterLogo);
                    } else {
                        loadRoundImage(cokeUser.getBusiness().getPlaces().get(0).getMedia().getAvatar(), headquarterLogo);
                    }
                }

                // Only the first image of the media list is shown.
                if (cokeUser.getBusiness().getPlaces().get(0).getMedia().getImages().size() > 0) {
                    File file = new File(cokeUser.getBusiness().getPlaces().get(0).getMedia().getImages().get(0));
                    if (file != null && file.exists()) {
                        loadImageFile(cokeUser.getBusiness().getPlaces().get(0).getMedia().getImages().get(0), headquarterImage);
                    } else {
                        loadImage(cokeUser.getBusiness().getPlaces().get(0).getMedia().getImages().get(0), headquarterImage);
                    }
                }
            }

            if (cokeUser.getBusiness().getPlaces().get(0).getPhone() != null) {
                headquarterPhone.setText(cokeUser.getBusiness().getPlaces().get(0).getPhone());
            }

            if (cokeUser.getBusiness().getPlaces().get(0).getWebPage() != null) {

                SpannableString content = new SpannableString(cokeUser.getBusiness().getPlaces().get(0).getWebPage());
                // The underline spans the whole URL, from index 0 to its length, so it reads as a
                // link.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                headquarterWeb.setText(content);
                headquarterWeb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_visitWeb");
                        // The page to open is read back from the view's current text, not from the
                        // place object.
                        WebViewActivity.launch(getActivity(), headquarterWeb.getText().toString());
                    }
                });
            }

            // Payment forms and languages are both resolved through appServices, so they stay
            // blank until the services list is available.
            if (cokeUser.getBusiness().getPlaces().get(0).getPayForms() != null && appServices != null) {

                headquarterPayment.setText(appServices.getAllNamePaymentsByListId(cokeUser.getBusiness().getPlaces().get(0).getPayForms()));
            }

            if (cokeUser.getBusiness().getPlaces().get(0).getLanguages() != null && appServices != null) {
                headquarterLanguages.setText(appServices.getAllNameLanguagesByListId(cokeUser.getBusiness().getPlaces().get(0).getLanguages()));
            }
        }
    }

    private void loadRoundImage(String imageID, ImageView imageView) {
        // ImageUtils turns the id into download data. Gray is passed as the color and the rounded
        // placeholder as the fallback drawable.
        ImageManager.loadRoundImage(activity, ImageUtils.getImageDataToDownload(imageID), imageView,
                R.color.gray, R.drawable.client_rofile_place_avatar_placeholder_rounded);
    }

    private void loadImageFile(String imagePath, ImageView imageView) {

        // Local files use the square placeholder, even when they fill the logo view.
        ImageManager.loadImage(activity, new File(imagePath), imageView, R.drawable.client_rofile_place_avatar_placeholder);
    }


    private void loadImage(String imagePath, ImageView imageView) {

        ImageDataToDownload imageDataToDownload = new ImageDataToDownload();
        imageDataToDownload.setImageId(imagePath);
        // Width and height are fixed constants, sent as strings, so every remote picture is
        // requested at the same size.
        imageDataToDownload.setWidth(String.valueOf(Constants.IMAGE_WIDTH_NEW));
        imageDataToDownload.setHeight(String.valueOf(Constants.IMAGE_HEIGHT_NEW));

        // The same placeholder serves while loading and on error.
        imageDataToDownload.setImageDefault(R.drawable.client_rofile_place_avatar_placeholder);
        imageDataToDownload.setImageError(R.drawable.client_rofile_place_avatar_placeholder);

        ImageManager.loadImage(activity, imageView, imageDataToDownload);
    }


    /**
     * Both handlers are created as fields when the instance is built, so they exist before
     * onCreateView passes them to PlaceManager.
     */
    AsyncRequestManager listTypePlacesHandler = new AsyncRequestManager(new AsyncHandler() {

        @Override
        public void onSuccess(Object result) {

            // The result is ignored when the fragment is no longer attached, which avoids touching
            // activity or views after detach. In that case nothing is cached either.
            if (isAdded()) {

                TypeHeadquarterList typeHeadquartersList = ((TypeHeadquarterList) result);
                ((ClientApplication) activity.getApplication()).setHeadquarterTypeList(typeHeadquartersList);
                appType = typeHeadquartersList;
                fillViews();
                // On success the progress indicator is hidden and the main layout shown, even if
                // the other list is still loading.
                progress.setVisibility(View.GONE);
                layoutMain.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int statusCode, String error) {
            // On failure the layout stays hidden and only a short error toast is shown; nothing
            // retries the request.
            LogD.i("TAG", statusCode + " " + error);
            progress.setVisibility(View.GONE);
            Toast.makeText(activity, R.string.empty_text_listview_error, Toast.LENGTH_SHORT).show();
        }
    });


    /**
     * Same flow as the type handler, but it caches the services list that also drives the payment
     * and language text.
     */
    AsyncRequestManager listServicesPlacesHandler = new AsyncRequestManager(new AsyncHandler() {

        @Override
        public void onSuccess(Object result) {

            if (isAdded()) {

                HeadquarterServices headquartersServices = ((HeadquarterServices) result);
                ((ClientApplication) activity.getApplication()).setHeadquarterServices(headquartersServices);
                appServices = headquartersServices;
                fillViews();
                progress.setVisibility(View.GONE);
                layoutMain.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int statusCode, String error) {
            LogD.i("TAG", statusCode + " " + error);
            progress.setVisibility(View.GONE);
            Toast.makeText(activity, R.string.empty_text_listview_error, Toast.LENGTH_SHORT).show();
        }
    });

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The edit item is inflated only when the business has a company, has a role, and the
        // role's user value equals ADMIN. Any other user sees no menu.
        CokeUser user = ClientApplication.getInstance().getCokeUser();
        if (user.getBusiness().getCompany() != null &&
                user.getBusiness().getRol() != null &&
                user.getBusiness().getRol().getUser().equals("ADMIN")) {
            inflater.inflate(R.menu.edit_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_edit: {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_edit");
                // The intent is never started. It only carries the section key that the hosting
                // activity reads to switch to the edit screen.
                Intent i = new Intent();
                i.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_DATA_EDIT);
                activity.updateSectionFromIntent(i);
                result = true;
                break;
            }
            default:
                // Items other than edit go to the superclass, and its return value is passed on.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
