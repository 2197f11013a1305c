/*
 * Shows a read-only preview of a plan being created, then publishes it when the user slides the
 * publish button. onActivityCreated reads the plan from the fragment arguments and the user from
 * the application, finds views, attaches the slide listener and fills every view from the plan.
 * The first place of the user's business supplies the displayed name, address and distance, and
 * the place id sent with the upload. Publishing fills missing schedule hours with whole-day
 * defaults and uploads through PlansManager. A true result closes the activity with RESULT_OK,
 * while a failure restores the slider and shows a toast.
 */
package com.melnedor.client.fragments.addplan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.WebViewActivity;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.LocationManager;
import com.melnedor.client.managers.PlansManager;
import com.melnedor.client.model.Category;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Plan;
import com.melnedor.client.ui.DateBoxView;
import com.melnedor.client.ui.PlanTicketCard;
import com.melnedor.client.utils.CalendarUtils;
import com.melnedor.client.utils.Utils;
import com.melnedor.liblib.ui.SlideButton;
import com.melnedor.liblib.ui.SlideButtonWithText;
import com.melnedor.liblib.utils.LogD;

import java.text.DecimalFormat;

/**
 * Fragment of the preview screen of a plans creation
 */
public class StepPreviewFragment extends BaseFragmentPlan {

    private ChangeSectionListener listener;
    /**
     * Plan to preview and publish.
     */
    Plan plan;

    SlideButtonWithText btnPublish;

    private TextView txtPlanCategory;
    private TextView txtPlanTitle;
    private TextView txtPlanDescription;
    private TextView txtSchedule;
    private TextView txtValidity;
    private TextView txtPlanStock;
    private DateBoxView dbInit;
    private DateBoxView dbEnd;
    private LinearLayout layoutGroupDate;
    private ProgressBar progressBar;
    private TextView txtPlanAddress;
    private TextView txtPlanPriceTittle;
    private TextView txtPlanPriceDiscountTittle;
    private TextView txtPlanPercentTittle;
    private TextView txtPlanRemains;
    private TextView txtUrlPromo;
    private TextView txtOnlyFans;
    private TextView txtPlanPrice;
    private TextView txtPlanPriceDiscount;
    private TextView txtPlanPercent;
    private TextView txtRedeemPlan;
    /**
     * Card at the top of the preview, showing image, title, category, place and distance.
     */
    private PlanTicketCard ticketCard;
    /**
     * User read from the application when the activity is created. It may be null, so each use
     * checks it first.
     */
    private CokeUser client;


    /**
     * Records the screen in analytics. The bundle must carry the serialized plan under
     * "MainActivity:plan", which onActivityCreated reads.
     */
    public static StepPreviewFragment newInstance(Bundle bundle) {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planPreview");
        StepPreviewFragment frg = new StepPreviewFragment();
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void setChangeSectionListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plan_step_preview, container, false);

        // Looked up here so that goPublish and the upload callbacks can show and hide it.
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The plan is read from this fragment's arguments, not from the intent extras being
        // tested. The log line calls plan.toString(), so a plan is expected under that key.
        if (getActivity().getIntent().getExtras() != null) {
            this.plan = (Plan) getArguments().getSerializable("MainActivity:plan");
            LogD.d("X-NET", "DetailPlanFragment::Contenido del plan [" + plan.toString() + "]");
        } else {
            LogD.d("X-NET", "DetailPlanFragment::No llega plan...");
        }

        client = ((ClientApplication) activity.getApplication()).getCokeUser();

        // Views must be found before the listener is attached and before setValues writes to them.
        findViews();
        setListeners();
        setValues();
    }

    private void findViews() {
        ticketCard = (PlanTicketCard) getView().findViewById(R.id.ticket_card);

        txtPlanTitle = (TextView) getView().findViewById(R.id.txt_plan_title);
        txtPlanCategory = (TextView) getView().findViewById(R.id.txt_plan_category);
        txtPlanAddress = (TextView) getView().findViewById(R.id.txt_plan_address);
        txtPlanDescription = (TextView) getView().findViewById(R.id.txt_plan_description);
        txtValidity = (TextView) getView().findViewById(R.id.txt_plan_validity);
        txtSchedule = (TextView) getView().findViewById(R.id.txt_plan_schedule);
        layoutGroupDate = (LinearLayout) getView().findViewById(R.id.layout_group_date);
        txtPlanStock = (TextView) getView().findViewById(R.id.txt_stock);
        txtPlanPriceTittle = (TextView) getView().findViewById(R.id.txt_plan_price_tittle);
        txtPlanPriceDiscountTittle = (TextView) getView().findViewById(R.id.txt_plan_price_discount_tittle);
        txtPlanPercentTittle = (TextView) getView().findViewById(R.id.txt_plan_percent_tittle);
        txtPlanRemains = (TextView) getView().findViewById(R.id.remainPlans);
        txtUrlPromo = (TextView) getView().findViewById(R.id.txt_url_promo);
        txtRedeemPlan = (TextView) getView().findViewById(R.id.redeemPlan);
        txtOnlyFans = (TextView) getView().findViewById(R.id.txt_plan_only_fans);
        txtPlanPrice = (TextView) getView().findViewById(R.id.txt_plan_price);
        txtPlanPriceDiscount = (TextView) getView().findViewById(R.id.txt_plan_price_discount);
        txtPlanPercent = (TextView) getView().findViewById(R.id.txt_plan_percent);
        dbInit = (DateBoxView) getView().findViewById(R.id.db_init);
        dbEnd = (DateBoxView) getView().findViewById(R.id.db_end);

        btnPublish = (SlideButtonWithText) getView().findViewById(R.id.unlockButton);
    }

    private void setListeners() {
        // The slider is disabled before the upload starts. The upload callbacks enable it again
        // (offline, the failure callback runs at once).
        btnPublish.setSlideButtonListener(new SlideButton.SlideButtonListener() {
            @Override
            public void handleSlide() {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues(
                        "Plan", "act_planPreview_publish");
                btnPublish.setEnabled(false);
                goPublish();
            }
        });
    }

    private void setValues() {

        // The category must be non-null, because its name and colour are used below.
        Category category = plan.getCategory();

        // An image picked on the device (getImage) takes priority over the plan's media ticket.
        // The fallback needs getMedia() to be non-null.
        if (plan.getImage() != null) {
            ticketCard.setImagePlanURI(plan.getImage());
        } else {
            if (plan.getMedia().getTicket() != null) {
                ticketCard.loadTicket(plan.getMedia().getTicket());
            }
        }
        ticketCard.setTitle(plan.getTitle());
        ticketCard.setCategoryPreview(category);
        ticketCard.setPlaceVisible(true);
        // Only the first place of the user's business is used, for both the name on the card and
        // the distance.
        if (client != null && client.getBusiness().getPlaces() != null
                && client.getBusiness().getPlaces().size() > 0) {
            ticketCard.setPlace(client.getBusiness().getPlaces().get(0).getName());
            Place place = client.getBusiness().getPlaces().get(0);
            double latitude = ((ClientApplication) activity.getApplication()).getGpsTrackerFunction().getLatitude();
            double longitude = ((ClientApplication) activity.getApplication()).getGpsTrackerFunction().getLongitude();
            // Without a fix (both coordinates 0) the default distance text is shown. Otherwise the
            // distance is measured from the tracker's current coordinates to the place. The
            // place's loc must hold at least two entries; entries 0 and 1 are passed in that
            // order.
            if (latitude == 0 && longitude == 0) {
                ticketCard.setDistance(getResources().getString(R.string.default_distance));
            } else {
                LocationManager myLocationManager = new LocationManager(latitude,
                        longitude);

                float distanceInMeters = myLocationManager.distanceToLocation(
                        new Double(place.getLoc().get(0)).doubleValue(),
                        new Double(place.getLoc().get(1)).doubleValue());

                // The distance in metres is turned into display text by Utils, using the
                // activity's resources.
                ticketCard.setDistance(Utils.getDistanceFormattedFromMeters(distanceInMeters, activity.getResources()));
            }
        } else {
            ticketCard.setDistance(getResources().getString(R.string.default_distance));
        }
        ticketCard.setDistanceVisible(true);

        txtPlanTitle.setText(plan.getTitle());

        // The category name is shown in upper case and coloured with Color.parseColor, which
        // throws IllegalArgumentException on a malformed colour string.
        txtPlanCategory.setText(category.getName().toUpperCase());
        txtPlanCategory.setTextColor(Color.parseColor(category.getColor()));

        // The user is read again from the application here. The address line is the bold place
        // name, a dash, then the full address, and it is hidden when there is no user or no place.
        ClientApplication app = (ClientApplication) activity.getApplication();
        if (app.getCokeUser() != null) {
            CokeUser client = app.getCokeUser();

            if (client.getBusiness().getPlaces() != null && client.getBusiness().getPlaces().size() > 0) {
                txtPlanAddress.setText(Html.fromHtml("<b>" + client.getBusiness().getPlaces().get(0).getName() + "</b>" + " - " + client.getBusiness().getPlaces().get(0).getFullAddress()));
            } else { //Not has place, hide the text
                txtPlanAddress.setVisibility(View.GONE);
            }
        } else { //Not has client, hide the text.
            txtPlanAddress.setVisibility(View.GONE);
        }

        txtPlanDescription.setText(plan.getDescription());

        // Both date boxes take the category so they follow its styling.
        dbInit.setValue(CalendarUtils.getDateInFormatDDMMYY(plan.getStart()));
        dbInit.setCategory(category);
        dbEnd.setValue(CalendarUtils.getDateInFormatDDMMYY(plan.getEnd()));
        dbEnd.setCategory(category);

        txtValidity.setTextColor(Color.parseColor(category.getColor()));
        txtSchedule.setTextColor(Color.parseColor(category.getColor()));

        // These defaults cover the whole day when the schedule lacks an hour. For example, a start
        // of "10:00" with no end shows 10:00 to 23:59. getSchedule() must be non-null.
        String startHour = "00:00";
        String endHour = "23:59";
        //We get the times of the HH:MM plan data.
        if (plan.getSchedule().getStartHour() != null)
            startHour = plan.getSchedule().getStartHour();

        if (plan.getSchedule().getEndHour() != null)
            endHour = plan.getSchedule().getEndHour();

        txtSchedule.setText(CalendarUtils.getScheduleText(getActivity(), plan, startHour, endHour));

        // Whole numbers print without a decimal separator, in the default locale's format. For
        // example, a price of 12.0 shows as "12 €".
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);

        // Each price field becomes visible only when it is set and positive. Otherwise it keeps
        // the visibility it has in the layout.
        if (plan.getPrice() != null && plan.getPrice() > 0) {
            txtPlanPrice.setText(df.format(plan.getPrice()) + " \u20ac");
            txtPlanPriceTittle.setVisibility(View.VISIBLE);
            txtPlanPrice.setVisibility(View.VISIBLE);
        }

        if (plan.getDiscountPrice() != null && plan.getDiscountPrice() > 0) {
            txtPlanPriceDiscount.setText(df.format(plan.getDiscountPrice()) + " \u20ac");
            txtPlanPriceDiscountTittle.setVisibility(View.VISIBLE);
            txtPlanPriceDiscount.setVisibility(View.VISIBLE);
        }

        if (plan.getDiscountPercentage() != null && plan.getDiscountPercentage() > 0) {
            txtPlanPercent.setText(df.format(plan.getDiscountPercentage()) + " %");
            txtPlanPercentTittle.setVisibility(View.VISIBLE);
            txtPlanPercent.setVisibility(View.VISIBLE);
        }

        // Unlike the prices, a stock of zero is still shown (>= 0). The same text goes to both
        // stock views.
        if (plan.getStock() != null && plan.getStock() >= 0) {
            txtPlanRemains.setText(getResources().getString(R.string.stockAvailable, plan.getStock()));
            txtPlanRemains.setVisibility(View.VISIBLE);
            txtPlanStock.setText(getResources().getString(R.string.stockAvailable, plan.getStock()));
            txtPlanStock.setVisibility(View.VISIBLE);
        }

        if (plan.isOnlyFans()) {
            txtOnlyFans.setVisibility(View.VISIBLE);
        }

        if (plan.isRedeemable()) {
            txtRedeemPlan.setVisibility(View.VISIBLE);
        } else {
            txtRedeemPlan.setVisibility(View.GONE);
        }

        // The link text is urlPromoText when it is non-empty, otherwise the URL itself,
        // underlined. Tapping it always opens getUrlPromo(), not the text.
        if (plan.getUrlPromo() != null && !plan.getUrlPromo().isEmpty()) {
            String textUrlPromo = null;
            if (plan.getUrlPromoText() != null && !plan.getUrlPromoText().isEmpty()) {
                textUrlPromo = plan.getUrlPromoText();
            } else {
                if (plan.getUrlPromo() != null && !plan.getUrlPromo().isEmpty()) {
                    textUrlPromo = plan.getUrlPromo();
                }
            }
            if (textUrlPromo != null) {
                SpannableString content = new SpannableString(textUrlPromo);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                txtUrlPromo.setText(content);
                txtUrlPromo.setVisibility(View.VISIBLE);
                txtUrlPromo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUrlPromo(plan.getUrlPromo());
                    }
                });
            }
        }


        // Runs last so that fields listed as invisible stay hidden even when a positive value made
        // them visible above.
        setupInvisibleFields();
    }

    /**
     * Opens the given URL inside the app's WebViewActivity.
     */
    private void loadUrlPromo(String url) {
        WebViewActivity.launch(getActivity(), url);
    }

    /**
     * Names are matched ignoring case and unknown names are ignored. "dates" hides the whole date
     * group rather than a single box.
     */
    private void setupInvisibleFields() {
        if (plan.getInvisibleFields() != null) {
            // We validate the fields that we hide.
            for (String strInvisibleFields : plan.getInvisibleFields()) {
                if (strInvisibleFields.equalsIgnoreCase("price")) {
                    txtPlanPriceTittle.setVisibility(View.GONE);
                    txtPlanPrice.setVisibility(View.GONE);

                } else if (strInvisibleFields.equalsIgnoreCase("discountPrice")) {
                    txtPlanPriceDiscountTittle.setVisibility(View.GONE);
                    txtPlanPriceDiscount.setVisibility(View.GONE);
                } else if (strInvisibleFields.equalsIgnoreCase("discountPercentage")) {
                    txtPlanPercentTittle.setVisibility(View.GONE);
                    txtPlanPercent.setVisibility(View.GONE);

                } else if (strInvisibleFields.equalsIgnoreCase("dates")) {
                    layoutGroupDate.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * idPlace stays null when there is no user or no place, and null is then passed to the upload.
     */
    private void goPublish() {
        progressBar.setVisibility(View.VISIBLE);
        String idPlace = null;
        if (client != null && client.getBusiness().getPlaces() != null && client.getBusiness().getPlaces().size() > 0) {
            idPlace = client.getBusiness().getPlaces().get(0).getId();
        }

        // Unlike setValues, which only used local defaults, this writes the whole-day hours into
        // the plan itself so the uploaded schedule is complete.
        if (plan.getSchedule().getStartHour() == null) {
            plan.getSchedule().setStartHour("00:00");
        }

        if (plan.getSchedule().getEndHour() == null) {
            plan.getSchedule().setEndHour("23:59");
        }
        // onSuccess expects a Boolean, and false is handled like a network failure.
        PlansManager.uploadPlan(activity, idPlace, plan, new AsyncRequestManager(new AsyncHandler() {
            @Override
            public void onSuccess(Object object) {
                // On success the slider is re-enabled and the activity finishes with RESULT_OK, so
                // its caller can tell that the plan was published.
                if ((Boolean) object) {
                    ClientApplication.getInstance().getAnalyticsManager().pushEventValues(
                            "Plan", "event_planPreview_published");
                    Toast.makeText(getActivity(), R.string.plan_upload_success, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    btnPublish.setEnabled(true);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    failureError();
                }
            }

            @Override
            public void onFailure(int httpCode, String error) {
                failureError();
            }

            // Shared by a false result and onFailure: it hides the progress bar, shows an error
            // toast and re-enables the slider so the user can retry.
            private void failureError() {
                LogD.d("X-NET", "publicar::onFailure");
                progressBar.setVisibility(View.GONE);
                // Mostramos mensaje
                Toast.makeText(getActivity(), R.string.plan_upload_error, Toast.LENGTH_SHORT).show();

                // Habilitamos boton de publicar
                btnPublish.setEnabled(true);
            }

        }));
    }
}
