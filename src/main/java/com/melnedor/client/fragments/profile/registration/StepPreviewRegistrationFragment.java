/*
 * Shows a read-only summary of the company and the first place stored in the activity's temporary
 * edit copy of the user, and runs the registration chain when the finish button is tapped. The
 * chain depends on the application user's companies. With an empty list, a create company job
 * runs; its bus event enqueues a select company job, and that job's event stores the returned
 * business and uploads the place. With exactly one company and a business, an update job is queued
 * instead, and in every other case the place is uploaded directly. The isUploadingData flag and
 * the finish button's enabled state are shared by the click handler and all result handlers, which
 * clear the lock when the chain ends.
 */
package com.melnedor.client.fragments.profile.registration;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.melnedor.client.R;
import com.melnedor.client.WebViewActivity;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.event.CompaniesCreateCompanyEvent;
import com.melnedor.client.event.CompaniesSelectCompanyEvent;
import com.melnedor.client.job.JobCompaniesCreateCompany;
import com.melnedor.client.job.JobCompaniesSelectCompany;
import com.melnedor.client.job.JobCompaniesUpdateCompany;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.CokeUserBusiness;
import com.melnedor.client.model.Company;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.TypeHeadquarterList;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen data comes only from activity.getTempEditDataCokeUser(), while the result handlers write
 * into the application's own CokeUser, so the edited copy and the stored user stay separate until
 * a step succeeds.
 */
public class StepPreviewRegistrationFragment extends StepRegistrationBaseFragment implements View.OnClickListener {

    /**
     * True from the finish tap until a result handler ends the chain with success or an error;
     * while it is set, further taps do nothing.
     */
    private boolean isUploadingData = false;

    private TextView companyName;
    private TextView companyCif;
    private TextView companyTypeText;
    private TextView headquarterName;
    private TextView headquarterAddress;
    private ImageView headquarterLogo;
    private TextView headquarterWhyGo;
    private TextView headquarterScheduleWeekDays;
    private TextView headquarterScheduleOpen;
    private TextView headquarterScheduleClose;
    private TextView headquarterType;
    private TextView headquarterServices;
    private ImageView headquarterImage;
    private TextView headquarterPhone;
    private TextView headquarterWeb;
    private TextView headquarterPayment;
    private TextView headquarterLanguages;
    private ProgressBar progressBar;

    private View finishButton;

    /**
     * The screen analytics value is pushed when the fragment is built, not each time its view is
     * shown.
     */
    public static Fragment newInstance() {

        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_previewRegister");

        return new StepPreviewRegistrationFragment();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(
				R.layout.fragment_profile_step_preview_main_layout, container, 
				false);

        // initViews must run first, because fillViews writes into the view fields that it assigns.
        initViews(v);
        fillViews();

        return v;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Otto delivers the create and select company events only while this fragment is
        // registered, that is, between onCreate and onDestroy, so a result that comes while the
        // screen is off still carries the chain on.
        BusManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusManager.getInstance().unregister(this);
    }

    private void initViews(View v) {

        companyName = (TextView) v.findViewById(R.id.company_name);
        companyCif = (TextView) v.findViewById(R.id.company_cif);
        companyTypeText = (TextView) v.findViewById(R.id.company_type_text);
        headquarterName = (TextView) v.findViewById(R.id.headquarter_name);
        headquarterAddress = (TextView) v.findViewById(R.id.headquarter_address);
        headquarterLogo = (ImageView) v.findViewById(R.id.headquarter_logo);
        headquarterWhyGo = (TextView) v.findViewById(R.id.headquarter_why_go);
        headquarterScheduleWeekDays = (TextView) v.findViewById(R.id.headquarter_schedule_week_days);
        headquarterScheduleOpen = (TextView) v.findViewById(R.id.headquarter_schedule_open);
        headquarterScheduleClose = (TextView) v.findViewById(R.id.headquarter_schedule_close);
        headquarterType = (TextView) v.findViewById(R.id.headquarter_type);
        headquarterServices = (TextView) v.findViewById(R.id.headquarter_services);
        headquarterImage = (ImageView) v.findViewById(R.id.headquarter_imageview);
        headquarterPhone = (TextView) v.findViewById(R.id.headquarter_phone);
        headquarterWeb = (TextView) v.findViewById(R.id.headquarter_web);
        headquarterPayment = (TextView) v.findViewById(R.id.headquarter_payment);
        headquarterLanguages = (TextView) v.findViewById(R.id.headquarter_languages);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        finishButton = v.findViewById(R.id.finish_button);

        // The fragment itself handles the finish tap, through onClick's switch on the view id.
        finishButton.setOnClickListener(this);

    }

    private void fillViews() {

        CokeUser cokeUser = activity.getTempEditDataCokeUser();

        // Index 0 is the place being registered; the earlier steps edit it, and uploadPlace sends
        // that same entry.
        final Place place = cokeUser.getBusiness().getPlaces().get(0);

        // When the temp business has no company, the three company fields keep whatever text the
        // layout gives them.
        if(cokeUser.getBusiness().getCompany() != null) {

            companyName.setText(cokeUser.getBusiness().getCompany().getName());

            // Only the exact string "cif" picks the CIF label; any other type value shows the NIF
            // label.
            if(cokeUser.getBusiness().getCompany().getType().equals("cif")) {
                companyTypeText.setText(getString(R.string.profile_switch_registration_step_one_CIF_text));
            } else {
                companyTypeText.setText(getString(R.string.profile_switch_registration_step_one_NIF_text));
            }

            companyCif.setText(cokeUser.getBusiness().getCompany().getIdentifier());

        }

        // Each optional field below is set only when its value is non-null, so a missing value
        // leaves the layout's own text rather than clearing it.
        if(place != null) {

            if(place.getName() != null) {
                headquarterName.setText(place.getName());
            }

            headquarterAddress.setText(place.getFullAddress());

            // Loading Logo
            if(place.getMedia() != null &&
                    place.getMedia().getAvatar() != null) {

                // The avatar is a local file path, drawn as a round image with the gray colour
                // behind it.
                ImageManager.loadRoundImage(
                        activity,
                        new File(place.getMedia().getAvatar()),
                        headquarterLogo,
                        R.color.gray_light);

            }

            if (place.getWhyGo() != null) {
                headquarterWhyGo.setText(place.getWhyGo());
            }

            // The weekday line is built from the whole schedule, but the open and close lines each
            // need their own hour.
            headquarterScheduleWeekDays.setText(CalendarUtils.getDaysOfWeekToString(getResources(),
                    place.getSchedule()));

            if (place.getSchedule().getStartHour() != null) {
                headquarterScheduleOpen.setText(getString(R.string.profile_registration_step_preview_schedule_open,
                        place.getSchedule().getStartHour()));
            }

            if (place.getSchedule().getEndHour() != null) {
                headquarterScheduleClose.setText(getString(R.string.profile_registration_step_preview_schedule_close,
                        place.getSchedule().getEndHour()));
            }

            // The type list is the application-wide cache that StepThreeMainFragment fills; if it
            // has not been loaded yet, the type line stays unchanged.
            TypeHeadquarterList appType = ((ClientApplication) activity.getApplication()).getHeadquarterTypeList();
            if (place.getTypeid() != null && appType != null) {
                headquarterType.setText(appType.getNameById(place.getTypeid()));
            }

            // The same services object resolves the id lists for services, payment forms and
            // languages into display names, so all three depend on it being loaded.
            HeadquarterServices appServices = ((ClientApplication)activity.getApplication()).getHeadquarterServices();
            if (place.getServicesid() != null && appServices != null) {
                headquarterServices.setText(appServices.getAllNameServicesByListId(place.getServicesid()));
            }

            // Loading Images
            if (place.getMedia() != null &&
                    place.getMedia().getImages() != null &&
                    place.getMedia().getImages().size() > 0 ) {

                // Only the first image in the list is previewed, even when the place has several.
                ImageManager.loadImage(
                        activity,
                        new File(place.getMedia().getImages().get(0)),
                        headquarterImage,
                        R.drawable.client_rofile_place_avatar_placeholder);

            }

            if (place.getPhone()!= null) {
                headquarterPhone.setText(place.getPhone());
            }
            if (place.getWebPage() != null) {
                // The address is wrapped in an underline tag and parsed as HTML, so it looks like
                // a link, and a tap opens it in WebViewActivity.
                headquarterWeb.setText(Html.fromHtml("<u>" + place.getWebPage() + "</u>"));
                headquarterWeb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openWebPage(place.getWebPage());
                    }
                });
            }
            if (place.getPayForms() != null && appServices != null) {
                headquarterPayment.setText(appServices.getAllNamePaymentsByListId(place.getPayForms()));
            }
            if (place.getLanguages() != null && appServices != null) {
                headquarterLanguages.setText(appServices.getAllNameLanguagesByListId(place.getLanguages()));
            }

        }

    }

	@Override
	public void onClick(View v) {
		// After the finish case runs, control falls through to default, which only breaks.
		switch (v.getId()) {
		case R.id.finish_button:

            ClientApplication.getInstance()
                    .getAnalyticsManager()
                    .pushEventValues("Profile", "act_previewRegister_finish");

            if(!isUploadingData) {
                ClientApplication app = (ClientApplication)activity.getApplication();

                // The progress bar is shown and the lock set before branching, so every branch
                // below starts with them, and a second tap starts no second chain.
                progressBar.setVisibility(View.VISIBLE);
                isUploadingData = true;
                finishButton.setEnabled(false);

                // A null companies list skips the create branch and falls to the else branch, which
                // then uploads the place directly.
                if (app.getCokeUser().getCompanies() != null
                        && app.getCokeUser().getCompanies().size() == 0) {

                    JobQueueManager.getInstance().addJob(new JobCompaniesCreateCompany(
                            activity.getTempEditDataCokeUser().getBusiness().getCompany()));

                } else {

                    // A user with exactly one company keeps its server id, so the edited company
                    // takes that id before the update job runs.
                    if (app.getCokeUser().getBusiness() != null && app.getCokeUser().getCompanies() != null
                        && app.getCokeUser().getCompanies().size() == 1) {

                        // The company edited in step one is sent, under the id of the user's company.
                        Company company = activity.getTempEditDataCokeUser().getBusiness().getCompany();
                        company.setId(app.getCokeUser().getBusiness().getCompany().getId());
                        JobQueueManager.getInstance().addJob(new JobCompaniesUpdateCompany(company));
                    } else {
                        uploadPlace();
                    }

                }

            }
		default:
			break;
		}
	}

    /**
     * Otto calls this when the create company job posts its result; a null response counts as a
     * failure.
     */
    @Subscribe
    public void onCreateCompanyFinished(CompaniesCreateCompanyEvent event) {

        if(event.getResponse() != null) {
            onSuccessCreateCompany(event);
        } else {
            onFailureCreateCompany();
        }

    }

    /**
     * The progress bar is hidden here, although the select and upload steps still follow. The
     * created company is stored on the application user's business, and its id is then used to
     * select it on the server.
     */
    private void onSuccessCreateCompany(CompaniesCreateCompanyEvent event) {

        progressBar.setVisibility(View.GONE);

        Company company = (Company)event.getResponse().getData();

        ((ClientApplication)activity.getApplication()).getCokeUser().getBusiness()
                .setCompany(company);

        JobQueueManager.getInstance().addJob(new JobCompaniesSelectCompany(company.getId()));
    }

    /**
     * Clearing the lock and enabling the button again lets the user retry the whole chain with
     * another tap.
     */
    private void onFailureCreateCompany() {

        progressBar.setVisibility(View.GONE);

        Toast.makeText(activity, R.string.error_no_create_headquarter, Toast.LENGTH_SHORT).show();

        isUploadingData = false;
        finishButton.setEnabled(true);
    }

    // UPLOAD PLACE STEP
    private void uploadPlace() {

        // Stays null when there is no media or no avatar, and the list stays empty when there are
        // no images.
        String newLogoPath = null;
        List<String> newImagesPath = new ArrayList<String>();

        if(activity
                .getTempEditDataCokeUser()
                .getBusiness().getPlaces().get(0).getMedia() != null) {

            if (activity.getTempEditDataCokeUser()
                    .getBusiness().getPlaces().get(0)
                    .getMedia().getAvatar() != null) {
                newLogoPath = activity
                        .getTempEditDataCokeUser()
                        .getBusiness().getPlaces().get(0)
                        .getMedia().getAvatar();
            }

            if (activity.getTempEditDataCokeUser()
                    .getBusiness().getPlaces().get(0)
                    .getMedia().getImages() != null) {

                for (int i=0; i < activity.getTempEditDataCokeUser()
                        .getBusiness().getPlaces().get(0)
                        .getMedia().getImages().size(); i++) {

                    // Null entries are skipped, so images [a, null, b] are sent as [a, b].
                    if (activity.getTempEditDataCokeUser()
                            .getBusiness().getPlaces().get(0)
                            .getMedia().getImages().get(i) != null) {
                        newImagesPath.add(activity.getTempEditDataCokeUser()
                                .getBusiness().getPlaces().get(0)
                                .getMedia()
                                .getImages().get(i));
                    }

                }
            }

        }

        PlaceManager.createPlaceData(activity,
                activity.getTempEditDataCokeUser()
                        .getBusiness().getPlaces().get(0),
                newLogoPath,
                newImagesPath,
                createHeadquarterHandler);

    }

    /**
     * A single handler serves every upload this fragment starts; each of its outcomes clears
     * isUploadingData and enables the button again.
     */
    private AsyncRequestManager createHeadquarterHandler = new AsyncRequestManager(new AsyncHandler() {

        @Override
        public void onSuccess(Object response) {

            // The success response is read as a Boolean, and false means the server turned the
            // place down even though the request went through.
            if((Boolean) response) {

                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "event_previewRegister_completedRegister");

                progressBar.setVisibility(View.GONE);

                Toast.makeText(activity, R.string.create_headquarter, Toast.LENGTH_SHORT).show();

                // Only on success is the temp place added to the application user's business. In
                // the create path, that business is the one that onSuccessSelectedCompany stored.
                ClientApplication.getInstance().getCokeUser().getBusiness().addPlace(activity
                                .getTempEditDataCokeUser()
                                .getBusiness()
                                .getPlaces()
                                .get(0));

                // RESULT_OK tells the calling screen that registration finished, and then this
                // activity closes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                // Keep the activity open when creating the headquarter fails
                progressBar.setVisibility(View.GONE);

                Toast.makeText(activity, R.string.error_no_create_headquarter, Toast.LENGTH_SHORT).show();
            }

            isUploadingData = false;
            finishButton.setEnabled(true);

        }

        @Override
        public void onFailure(int statusCode, String content) {

            progressBar.setVisibility(View.GONE);

            // The status code and response body are logged together, separated by a slash.
            LogD.i("devuser", "Error al crear la sede: " + statusCode + "/" + content);

            Toast.makeText(activity, R.string.error_no_create_headquarter, Toast.LENGTH_SHORT).show();

            isUploadingData = false;
            finishButton.setEnabled(true);

        }
        
    });

    /**
     * Otto calls this when the select company job posts its result; a non-null response continues
     * the chain.
     */
    @Subscribe
    public void onSelectedCompanyFinished(CompaniesSelectCompanyEvent event) {

        if(event.getResponse() != null) {
            onSuccessSelectedCompany(event);
        } else {
            onFailureSelectedCompany();
        }

    }

    private void onSuccessSelectedCompany(CompaniesSelectCompanyEvent event) {

        // The application user's whole business is replaced by the selected one, before the place
        // upload that later adds the new place to it.
        ClientApplication.getInstance().getCokeUser().setBusiness((CokeUserBusiness)event.getResponse().getData());

        uploadPlace();

    }

    /**
     * The lock is cleared so that the finish button can start the chain again.
     */
    private void onFailureSelectedCompany() {

        Toast.makeText(activity, R.string.error_no_create_headquarter, Toast.LENGTH_SHORT).show();

        isUploadingData = false;
        finishButton.setEnabled(true);

    }

    private void openWebPage(String url) {
        WebViewActivity.launch(getActivity(), url);

    }



}
