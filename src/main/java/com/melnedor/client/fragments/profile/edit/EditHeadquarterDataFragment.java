/*
 * Shows and edits the name, address, schedule, type, services, payment forms, languages, logo,
 * main image, phone and web page of the first place in the host activity's temporary edit copy of
 * the user. Type names come from a type list and the services, payment and language names come
 * from a services catalog. Each is read from the application cache or fetched through
 * PlaceManager, and fillViews runs again once it arrives. Tapping a row either switches the host
 * activity to another edit section or opens CameraActivity to pick a logo or image, and the picked
 * local paths are kept until saving. Save validates the fields, copies name, phone and web into
 * the edit copy and sends it with the pending paths; on success the edit copy becomes the
 * application's user and the screen closes.
 */
package com.melnedor.client.fragments.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnedor.client.CameraActivity;
import com.melnedor.client.ProfileEditDataActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.TypeHeadquarterList;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.client.utils.CheckerData;
import com.melnedor.client.utils.ImageUtils;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.constants.Constants;
import com.melnedor.liblib.utils.LogD;
import com.melnedor.liblib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity field used throughout is inherited from EditProfileBaseFragment and supplies the
 * temporary edit copy, section switching and result handling, so it must be set before
 * onCreateView runs.
 */
public class EditHeadquarterDataFragment extends EditProfileBaseFragment implements View.OnClickListener {

    /**
     * The two request codes must differ: onActivityResult uses them to tell an image pick from a
     * logo pick, and passes any other code to the base class.
     */
    private static final int CAMERA_REQUEST_IMAGES_CODE = 5446;
    private static final int CAMERA_REQUEST_LOGO_CODE=5465;

    private EditText headquarterName,headquarterPhone,headquarterWeb;
    private TextView headquarterAddress,headquarterType,headquarterServices,headquarterPayment,headquarterLanguages,headquarterWhyGo,headquarterScheduleWeekDays,headquarterScheduleOpen,headquarterScheduleClose;
    private ImageView headquarterLogo;
    private ImageView headquarterImage;
    private ProgressBar progressBar;

    private View addressLayout;
    private View logoLayout;
    private View imagesLayout;
    private View whyGoLayout;
    private View scheduleLayout;
    private View typeLayout;
    private View servicesLayout;
    private View paymentLayout;
    private View languagesLayout;

    /**
     * Null means no new logo was picked, so fillViews shows the stored avatar and the save sends
     * no new logo.
     */
    private String newLogoPath=null;
    /**
     * Holds at most one path, because each image pick clears the list first; empty means the
     * stored images are kept.
     */
    private List<String> newImagesPath=new ArrayList<>();

    /**
     * Null until the type list is cached or fetched; fillViews leaves the type row untouched while
     * it is null.
     */
    private TypeHeadquarterList appType;
    /**
     * Resolves service, payment and language ids into names; while null, those three rows stay as
     * they are.
     */
    private HeadquarterServices appServices;

    /**
     * No arguments are set, because every value shown is read from the host activity's edit copy.
     */
    public static Fragment newInstance() {
        return new EditHeadquarterDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the save action would not
        // appear.
        setHasOptionsMenu(true);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit_headquarter_data, container, false);

        headquarterName= (EditText) rootView.findViewById(R.id.headquarter_name);
        headquarterAddress= (TextView) rootView.findViewById(R.id.headquarter_address);
        headquarterLogo= (ImageView) rootView.findViewById(R.id.headquarter_logo);
        headquarterWhyGo=(TextView)rootView.findViewById(R.id.headquarter_why_go);
        headquarterScheduleWeekDays=(TextView)rootView.findViewById(R.id.headquarter_schedule_week_days);
        headquarterScheduleOpen=(TextView)rootView.findViewById(R.id.headquarter_schedule_open);
        headquarterScheduleClose=(TextView)rootView.findViewById(R.id.headquarter_schedule_close);
        headquarterType= (TextView) rootView.findViewById(R.id.headquarter_type);
        headquarterServices= (TextView) rootView.findViewById(R.id.headquarter_services);
        headquarterImage= (ImageView) rootView.findViewById(R.id.headquarter_imageview);
        headquarterPhone= (EditText) rootView.findViewById(R.id.headquarter_phone);
        headquarterWeb= (EditText) rootView.findViewById(R.id.headquarter_web);
        headquarterPayment= (TextView) rootView.findViewById(R.id.headquarter_payment);
        headquarterLanguages= (TextView) rootView.findViewById(R.id.headquarter_languages);

        progressBar= (ProgressBar) rootView.findViewById(R.id.progress);

        addressLayout= rootView.findViewById(R.id.address_layout);
        logoLayout= rootView.findViewById(R.id.logo_layout);
        whyGoLayout= rootView.findViewById(R.id.why_go_layout);
        scheduleLayout = rootView.findViewById(R.id.schedule_layout);
        typeLayout= rootView.findViewById(R.id.type_layout);
        servicesLayout= rootView.findViewById(R.id.services_layout);
        imagesLayout = rootView.findViewById(R.id.images_layout);
        paymentLayout= rootView.findViewById(R.id.payment_layout);
        languagesLayout = rootView.findViewById(R.id.languages_layout);

        // Runs after every row layout has been looked up, because setListeners dereferences all
        // nine.
        setListeners();

        // A cached type list fills the views at once; otherwise the request runs and the progress
        // bar stays visible until listTypePlacesHandler hides it.
        if(((ClientApplication) activity.getApplication()).getHeadquarterTypeList()!=null){
            appType=((ClientApplication) activity.getApplication()).getHeadquarterTypeList();
            fillViews();
        }else {
            PlaceManager.getListTypePlaces(activity, listTypePlacesHandler);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The same pattern applies to the services catalog. When both are cached, fillViews runs
        // twice in a row and the second pass writes the same values again.
        if(((ClientApplication) activity.getApplication()).getHeadquarterServices()!=null){
            appServices=((ClientApplication) activity.getApplication()).getHeadquarterServices();
            fillViews();
        }else {
            PlaceManager.getListServicesPlaces(activity, listServicesPlacesHandler);
            progressBar.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Each field is written only when its source value is present, so a missing value leaves
     * whatever the view already shows.
     */
    private void fillViews(){
        // Always uses index 0, so the edit copy must have a business with at least one place.
        Place place=activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);
        if(place!=null){
            // getString and getResources need an attached fragment, so a late call from a request
            // handler after detaching does nothing.
            if(isAdded()){
                //Name
                if(place.getName()!=null){
                    headquarterName.setText(place.getName());
                }
                //Address
                if(place.getStreet()!=null){
                    // The street alone decides whether an address is shown, but the text set is
                    // the full address.
                    headquarterAddress.setText(place.getFullAddress());
                }
                //WhyGo
                if (place.getWhyGo() != null) {
                    headquarterWhyGo.setText(place.getWhyGo());
                }
                //Schedule
                if (place.getSchedule() != null) {
                    if (place.getSchedule().getStringDays() != null) {
                        // Days are formatted from the whole schedule, but only when its day string
                        // exists.
                        headquarterScheduleWeekDays.setText(CalendarUtils.getDaysOfWeekToString(getResources(), place.getSchedule()));
                    }
                    if (place.getSchedule().getStartHour() != null) {
                        // The open and close format strings take the hour as their only argument.
                        headquarterScheduleOpen.setText(getString(R.string.profile_registration_step_preview_schedule_open, place.getSchedule().getStartHour()));
                    }
                    if (place.getSchedule().getEndHour() != null) {
                        headquarterScheduleClose.setText(getString(R.string.profile_registration_step_preview_schedule_close, place.getSchedule().getEndHour()));
                    }
                }
                //Type
                if (place.getTypeid() != null && appType != null) {
                    // The stored type id is shown as its name, looked up in the cached type list.
                    headquarterType.setText(appType.getNameById(place.getTypeid()));
                }
                //Services
                if (place.getServicesid() != null && appServices != null) {
                    headquarterServices.setText(appServices.getAllNameServicesByListId(place.getServicesid()));
                }
                //Logo and Images
                if (place.getMedia() != null) {
                    // A logo picked in this session wins over the server avatar, so a refill
                    // triggered by a late catalog keeps the pick visible.
                    if(newLogoPath!=null){
                        loadRoundImageFile(newLogoPath,headquarterLogo);
                    }else if (place.getMedia().getAvatar() != null) {
                        loadRoundImage(place.getMedia().getAvatar(), headquarterLogo);
                    }

                    // The same rule applies to images; only the first image is displayed, whether
                    // it is picked or stored.
                    if(newImagesPath!=null && newImagesPath.size()>0){
                        loadImageFile(newImagesPath.get(0),headquarterImage);
                    }else if (place.getMedia().getImages().size() > 0) {
                        loadImage(place.getMedia().getImages().get(0), headquarterImage);
                    }
                }
                //Phone
                if (place.getPhone() != null) {
                    headquarterPhone.setText(place.getPhone());
                }
                //Web Page
                if (place.getWebPage() != null) {
                    headquarterWeb.setText(place.getWebPage());
                }
                //Payment
                if (place.getPayForms() != null && appServices != null) {
                    // Payment forms and languages are also resolved through the services catalog,
                    // so they appear only once it is loaded.
                    headquarterPayment.setText(appServices.getAllNamePaymentsByListId(place.getPayForms()));
                }
                //Languages
                if (place.getLanguages() != null && appServices != null) {
                    headquarterLanguages.setText(appServices.getAllNameLanguagesByListId(place.getLanguages()));

                }
            }
        }

    }

    /**
     * The image id is turned into a download descriptor by ImageUtils, and the rounded placeholder
     * is used as the fallback.
     */
    private void loadRoundImage(String imageId, ImageView imageview) {
        ImageManager.loadRoundImage(activity, ImageUtils.getImageDataToDownload(imageId), imageview, R.color.gray,R.drawable.client_rofile_place_avatar_placeholder_rounded);
    }

    /**
     * The descriptor requests the fixed new-image width and height as strings, with the same
     * placeholder for loading and for errors.
     */
    private void loadImage(String imageId, ImageView imageview) {
        ImageDataToDownload imageDataToDownload = new ImageDataToDownload();
        imageDataToDownload.setImageId(imageId);
        imageDataToDownload.setWidth(String.valueOf(Constants.IMAGE_WIDTH_NEW));
        imageDataToDownload.setHeight(String.valueOf(Constants.IMAGE_HEIGHT_NEW));
        imageDataToDownload.setImageDefault(R.drawable.client_rofile_place_avatar_placeholder);
        imageDataToDownload.setImageError(R.drawable.client_rofile_place_avatar_placeholder);
        ImageManager.loadImage(activity, imageview, imageDataToDownload);
    }

    /**
     * Used for a picked logo that is still a local file and has not been uploaded yet.
     */
    private void loadRoundImageFile(String imagePath, ImageView imageview) {
        ImageManager.loadRoundImage(activity, new File(imagePath), imageview, R.color.gray);
    }

    /**
     * Loads a local file instead of a server id, for picks that have not been saved yet.
     */
    private void loadImageFile(String imagePath, ImageView imageview) {
        ImageManager.loadImage(activity, new File(imagePath), imageview, R.drawable.client_rofile_place_avatar_placeholder);
    }

    /**
     * All nine row layouts share the onClick switch below.
     */
    private void setListeners(){
        addressLayout.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        whyGoLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        servicesLayout.setOnClickListener(this);
        imagesLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        languagesLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch first logs an analytics event, then either hands a section constant to the
        // host activity or opens a picker.
        Intent intent;
        switch (v.getId()) {
            case R.id.address_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_address");
                intent=new Intent();
                // This intent is never started; it only carries the section constant to the
                // activity's updateSectionFromIntent.
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_ADDRESS_MAP_EDIT);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.logo_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_avatar");
                // Logo and images are the only rows that open another activity for a result
                // instead of switching section.
                pickLogoFromGallery();
                break;
            case R.id.why_go_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_whyGo");
                intent=new Intent();
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_WHY_GO_EDIT);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.schedule_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_days");
                intent=new Intent();
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_SCHEDULE_EDIT);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.type_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_business");
                intent=new Intent();
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_TYPE_EDIT);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.services_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_services");
                intent=new Intent();
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_SERVICES_FACILITIES_EDIT);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.images_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_image");
                pickImagesFromGallery();
                break;
            case R.id.payment_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_payForms");
                intent=new Intent();
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_PAYMENTS_EDIT);
                activity.updateSectionFromIntent(intent);
                break;
            case R.id.languages_layout:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_languages");
                intent=new Intent();
                intent.putExtra("ProfileEditDataActivity:section", ProfileEditDataActivity.SECTION_EDIT_HEADQUARTER_LANGUAGES_EDIT);
                activity.updateSectionFromIntent(intent);
                break;
        }
    }

    /**
     * Asks for a 640 by 640 image cropped to a circle; the result comes back under
     * CAMERA_REQUEST_LOGO_CODE.
     */
    private void pickLogoFromGallery(){
        Intent intent=new Intent(activity, CameraActivity.class);
        intent.putExtra("CameraActivity:typeSource",CameraActivity.ITEM_FROM_GALLERY);
        intent.putExtra("CameraActivity:widthImageSize",640);
        intent.putExtra("CameraActivity:heightImageSize",640);
        intent.putExtra("CameraActivity:cropCircleImage",true);

        startActivityForResult(intent, CAMERA_REQUEST_LOGO_CODE);
    }

    /**
     * No crop flag is sent, and the size matches the constants loadImage uses when downloading
     * images.
     */
    private void pickImagesFromGallery(){
        Intent intent=new Intent(activity, CameraActivity.class);
        intent.putExtra("CameraActivity:typeSource",CameraActivity.ITEM_FROM_GALLERY);
        intent.putExtra("CameraActivity:widthImageSize", Constants.IMAGE_WIDTH_NEW);
        intent.putExtra("CameraActivity:heightImageSize", Constants.IMAGE_HEIGHT_NEW);

        startActivityForResult(intent, CAMERA_REQUEST_IMAGES_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CAMERA_REQUEST_IMAGES_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned extra is a local file path, later loaded through a File and
                    // sent with the save.
                    String pathImage=data.getStringExtra("CameraActivity:returnedItem");
                    // Clearing first means a second pick replaces the first, so only one new image
                    // is ever uploaded.
                    newImagesPath.clear();
                    newImagesPath.add(pathImage);
                    loadImageFile(pathImage, headquarterImage);
                }
                break;
            case CAMERA_REQUEST_LOGO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Kept for fillViews and the save request; a later logo pick overwrites it.
                    newLogoPath=data.getStringExtra("CameraActivity:returnedItem");
                    loadImageFile(newLogoPath, headquarterLogo);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_placeInfo_save");
                // Validation runs on every tap, and the save starts only when it passes and no
                // upload is in flight. The flag is set before the request, so repeated taps are
                // ignored until a handler clears it.
                if(!checkIfViewsHaveErrorAndShow() && !isUploadingData){
                    isUploadingData=true;

                    // Only the three text fields are copied back here; the other rows are
                    // display-only on this screen and are edited in their own sections.
                    activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setName(headquarterName.getText().toString());

                    activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setPhone(headquarterPhone.getText().toString());

                    activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setWebPage(headquarterWeb.getText().toString());


                    progressBar.setVisibility(View.VISIBLE);
                    Utils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken(), getActivity());
                    // Null logo and empty image list tell editPlaceData there is no new media; the
                    // handler finishes the flow.
                    PlaceManager.editPlaceData(activity, activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0),newLogoPath,newImagesPath, editHeadquarterHandler);

                }
                // Returns true even when validation or the upload flag blocks the save, so the tap
                // is always consumed.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every field is checked without stopping at the first failure, so all errors are shown at
     * once; returns true if any check failed.
     */
    public boolean checkIfViewsHaveErrorAndShow() {
        boolean error=false;

        if(headquarterName.getText().toString().isEmpty()){
            headquarterName.setError(getString(R.string.profile_registration_required_field));
            error=true;
        }
        // Address and type are filled only by fillViews, so an unset value or a type list that
        // failed to load leaves them empty and blocks saving.
        if(headquarterAddress.getText().toString().isEmpty()){
            headquarterAddress.setError(getString(R.string.profile_registration_required_field));
            error=true;
        }
        if(headquarterType.getText().toString().isEmpty()){
            headquarterType.setError(getString(R.string.profile_registration_required_field));
            error=true;
        }
        if(headquarterPhone.getText().toString().isEmpty()){
            headquarterPhone.setError(getString(R.string.profile_registration_required_field));
            error=true;
        }else if(!CheckerData.isPhoneValid(headquarterPhone.getText().toString())){
            headquarterPhone.setError(getString(R.string.profile_registration_phone_no_valid));
            error=true;
        }
        // The web page is optional: an empty field passes, and only a non-empty one is normalised
        // and checked.
        if(!headquarterWeb.getText().toString().isEmpty()){
            // The field is rewritten with a protocol before validation, so the save later reads
            // and sends the normalised URL.
            headquarterWeb.setText(Utils.addProtocolToUrl(headquarterWeb.getText().toString()));
            if(!CheckerData.isUrlValid(headquarterWeb.getText().toString())){
                headquarterWeb.setError(getString(R.string.no_url_valid));
                error=true;
            }
        }

        return error;
    }

    /**
     * Caches the fetched type list in the application, so later screens find it there and skip the
     * request.
     */
    AsyncRequestManager listTypePlacesHandler = new AsyncRequestManager(new AsyncHandler() {
        @Override
        public void onSuccess(Object result) {
            // The cast relies on the result being a TypeHeadquarterList for this request.
            TypeHeadquarterList  typeHeadquartersList = (TypeHeadquarterList) result;
            ((ClientApplication) activity.getApplication()).setHeadquarterTypeList(typeHeadquartersList);
            appType=typeHeadquartersList;
            fillViews();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int code, String error) {
            // A failure is only logged; the type row stays empty, so validation will block saving.
            LogD.i("TAG", code + " " + error);
            progressBar.setVisibility(View.GONE);
        }

    });

    AsyncRequestManager listServicesPlacesHandler = new AsyncRequestManager(new AsyncHandler() {
        @Override
        public void onSuccess(Object result) {
            // After detaching, the result is neither cached nor shown.
            if(isAdded()){
                HeadquarterServices headquarterServices = (HeadquarterServices) result;
                ((ClientApplication) activity.getApplication()).setHeadquarterServices(headquarterServices);
                appServices=headquarterServices;
                fillViews();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int code, String error) {
            // On failure appServices stays null, so the services, payment and language rows stay
            // blank; none of them are validated.
            progressBar.setVisibility(View.GONE);
        }

    });

    /**
     * Guards against overlapping saves: set when a save starts, cleared in every handler path.
     */
    private boolean isUploadingData=false;
    AsyncRequestManager editHeadquarterHandler = new AsyncRequestManager(new AsyncHandler() {
        @Override
        public void onSuccess(Object result) {
            // A false result means the server did not apply the edit; the screen stays open and
            // the picked paths are kept for another try.
            if((Boolean)result){
                MainApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "event_placeInfo_edited");
                // Tells the host activity that data changed.
                activity.setChangedData(true);
                // The picked paths are written into the temp copy before it becomes the
                // application's user. Without a pick the stored logo and images stay, as they do
                // on the server.
                if(newLogoPath!=null){
                    activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getMedia().setAvatar(newLogoPath);
                }
                if(!newImagesPath.isEmpty()){
                    activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getMedia().setImages(newImagesPath);
                }
                ((ClientApplication) activity.getApplication()).setCokeUser(activity.getTempEditDataCokeUser());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.update_headquarter, Toast.LENGTH_SHORT).show();
                // Sets RESULT_OK on the host activity, then leaves this screen through the normal
                // back handling.
                activity.setResult(Activity.RESULT_OK);
                activity.onBackPressed();
            }else{
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.error_no_update_headquarter, Toast.LENGTH_SHORT).show();
            }
            // Cleared after both branches so a rejected save can be retried.
            isUploadingData=false;
        }

        @Override
        public void onFailure(int code, String error) {
            // Name, phone and web were already written into the edit copy before the request, and
            // they stay there after this failure.
            Toast.makeText(activity, R.string.error_no_update_headquarter, Toast.LENGTH_SHORT).show();
            isUploadingData=false;
            progressBar.setVisibility(View.GONE);
        }
    });

}
