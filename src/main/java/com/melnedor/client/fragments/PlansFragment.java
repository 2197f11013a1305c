/*
 * Lists plans near the device. In onCreate it registers with the application's GPS tracker as an
 * observer. Once the activity exists, it requests plans for the current coordinates, first waiting
 * two seconds when both coordinates read zero. Results fill a PlanClientListAdapter that also gets
 * the device position, or else show an empty-state view. A later location update pushes new
 * coordinates into that adapter and stops the observing. A help banner opens the help URL from the
 * application's login/register data in a web activity.
 */
package com.melnedor.client.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnedor.client.DetailPlanActivity;
import com.melnedor.client.GenericWebActivity;
import com.melnedor.client.R;
import com.melnedor.client.adapter.PlanClientListAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.enums.PlanCategory;
import com.melnedor.client.gps.GPSTrackerFunction;
import com.melnedor.client.gps.GPSTrackerObserverInterface;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlansManager;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;

public class PlansFragment extends BaseFragment implements View.OnClickListener, GPSTrackerObserverInterface {

    public static final String TAG = BaseFragment.class.getSimpleName();

    private View v;
    private TextView tittle;
    private ListView list;
    /**
     * Set from the request result. The click listener reads rows from it by position.
     */
    private ArrayList<Plan> mPlans;
    private PlanClientListAdapter adapter;
    private GPSTrackerFunction gps;
    /**
     * Sent with the request and passed to the adapter; both are 0.0 when the GPS provider is off.
     */
    private double deviceLat;
    private double deviceLon;


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            goToPlanDetail(mPlans.get(position));
        }
    };

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getActivity when the inherited activity field is still null, because the
        // application object is needed just below.
        if (activity == null) {
            activity = getActivity();
        }

        gps = ((ClientApplication) activity.getApplication()).getGpsTrackerFunction();
        // Observing lasts until onDestroy, or until update removes it after the first location
        // change that finds an adapter.
        gps.getGpsTracker().registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gps.getGpsTracker().removeObserver(this);
    }

    public static BaseFragment newInstance() {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_home");
        return new PlansFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_plans_around, container, false);
        RelativeLayout help_view = (RelativeLayout) v.findViewById(R.id.plan_help_view);
        help_view.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        list = (ListView) v.findViewById(R.id.plan_list);
        list.setOnItemClickListener(onItemClickListener);
        tittle = (TextView) v.findViewById(R.id.txt_title_plan_select);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // For example, a tracker reading 0,0 shows the progress bar and posts getPlansArround to
        // run 2000 ms later, so a position reported in the meantime can be used. Any other reading
        // requests at once.
        if (gps.getLatitude() == 0 && gps.getLongitude() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlansArround();
                }
            }, 2000);
        } else {
            getPlansArround();
        }
    }

    private void getPlansArround() {

        LogD.d("X-NET", "getPlansArround:: Obtenemos los planes arround");
        progressBar.setVisibility(View.VISIBLE);

        // The GPS provider's state decides the coordinates: if the provider is off, 0.0, 0.0 is
        // sent instead of the tracker's values.
        LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (enabled) {
            // Obtenemos la localización del dispositivo
            deviceLat = gps.getLatitude();
            deviceLon = gps.getLongitude();
        } else {
            deviceLat = 0.0d;
            deviceLon = 0.0d;
        }

        PlansManager.getPlansClientAround(activity, deviceLat, deviceLon, new AsyncRequestManager(
                new AsyncHandler() {

                    @Override
                    public void onSuccess(final Object result) {

                        mPlans = (ArrayList<Plan>) result;

                        LogD.d("X-NET", "getPlansArround:: onSuccess " + mPlans.size());

                        // For example, four plans show the title and the list, while zero plans
                        // show the empty-state view. The progress bar is hidden in both cases.
                        if (mPlans.size() > 0) {
                            tittle.setVisibility(View.VISIBLE);
                            // Mostramos la lista de planes de la zona
                            drawPlans();
                        } else {
                            // Mostramos al cliente una pantalla indicando que no se ha encontrado un plan en su
                            // zona
                            loadViewNoPlan();
                        }

                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(int code, String error) {

                        // La descarga no es correcta.
                        LogD.e(TAG, "Code: " + code + " Error: " + error);

                        progressBar.setVisibility(View.GONE);
                        // The list is left as it was. The error code is passed to the inherited
                        // checkSelectedCompanyError.
                        checkSelectedCompanyError(code);
                    }

                }));
    }

    private void loadViewNoPlan() {
        // Skipped when the request finishes after the fragment has been detached. When it runs,
        // the stub is looked up and inflated.
        if (isAdded()) {

            ViewStub viewStub = (ViewStub) v.findViewById(R.id.plans_no_exist);
            View inflatedView;
            inflatedView = viewStub.inflate();

            ImageView iconNodata = (ImageView) inflatedView.findViewById(R.id.no_data_image);
            iconNodata.setImageResource(R.drawable.no_plan_icon);

            TextView tittle = (TextView) inflatedView.findViewById(R.id.no_data_tittle);
            tittle.setText(this.getResources().getText(R.string.plan_no_plans_tittle));

            TextView text = (TextView) inflatedView.findViewById(R.id.no_data_text);
            text.setText(this.getResources().getText(R.string.plan_no_plans_text));
        }

    }

    private void drawPlans() {
        // The adapter gets the same coordinates that were sent with the request, and update can
        // change them later.
        adapter = new PlanClientListAdapter(activity, mPlans, PlanCategory.PLAN, deviceLat, deviceLon);
        list.setAdapter(adapter);
    }

    private void goToPlanDetail(Plan plan) {
        ClientApplication.getInstance().getAnalyticsManager()
                .pushEventValues("Plan", "act_home_detailPlan");
        Intent intent = new Intent(getActivity(), DetailPlanActivity.class);
        intent.putExtra("MainActivity:plan", plan);
        // The detail screen opens with "isRemovePlan" set to false.
        intent.putExtra("isRemovePlan", false);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the help view is handled. Nothing opens when the application has no login/register
        // URL data.
        switch (view.getId()) {
            case R.id.plan_help_view:
                ClientApplication.getInstance().getAnalyticsManager()
                        .pushEventValues("Plan", "act_home_detailPlan");
                Bundle bundle = new Bundle();

                ClientApplication app = (ClientApplication) activity.getApplication();

                if (app.getLoginRegisterUrl() != null) {
                    String urlHelp = app.getLoginRegisterUrl().getUrlHelpClient();
                    // Cargamos la url que indica el servicio para ayuda
                    bundle.putString("webView", urlHelp);
                    bundle.putString("actionBarTittle", getResources().getString(R.string.menu_help));
                    bundle.putInt("actionBarIcon", R.drawable.ic_menu_help);
                    // Activo la visualización de los tips
                    bundle.putBoolean("showTutorial", true);
                    Intent intent = new Intent(activity, GenericWebActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;

        }

    }

    @Override
    public void update(double latitude, double longitude) {
        // El posicionamiento se ha cambiado
        LogD.d("X-NET", "Cambia la localización[" + latitude + "-" + longitude + "]");
        if (adapter != null) {
            adapter.setDeviceLat(latitude);
            adapter.setDeviceLon(longitude);
            adapter.notifyDataSetChanged();

            // Ya tenemos la información actualizada, dejamos de observar la localización
            gps.getGpsTracker().removeObserver(this);
        } else {
            LogD.d("X-NET", "El adaptador es null]");
        }
    }
}
