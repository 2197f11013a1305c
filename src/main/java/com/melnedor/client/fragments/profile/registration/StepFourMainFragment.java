/*
 * Shows the service catalogue as a multi-select list and writes the chosen service ids into the
 * first place of the user's in-progress business data. The catalogue comes from the
 * application-wide cache when present. Otherwise an asynchronous request runs, and its success
 * handler fills that cache and then builds the list. Each row pairs a service name with a checked
 * flag, set from the ids already stored on that place. Pressing next maps checked rows back to
 * service ids by position and moves to step five.
 */
package com.melnedor.client.fragments.profile.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melnedor.client.ProfileCompleteRegisterActivity;
import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Service;
import com.melnedor.client.ui.MultiSelectorListView;
import com.melnedor.client.ui.StepsView;

import java.util.ArrayList;
import java.util.List;

public class StepFourMainFragment extends StepRegistrationBaseFragment implements View.OnClickListener,MultiSelectorListView.OnCheckItemListener {

    private MultiSelectorListView multiSelectorServiciesListView;
    /**
     * Row model for the list view: one name and checked flag per catalogue service, in the same
     * order as the cached catalogue, which onClick relies on to recover ids by index.
     */
    private ArrayList<Pair<String,Boolean>> services;
    private View nextButton;
    private View emptyText;
    private ProgressBar progressBar;

    public static Fragment newInstance() {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_services");
        return new StepFourMainFragment();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_step_four_main_layout, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        StepsView steps = (StepsView) v.findViewById(R.id.steps);
        steps.setText(R.array.complete_register_steps_name);
        multiSelectorServiciesListView = (MultiSelectorListView) v.findViewById(R.id.multiSelectorServiciesListView);
        multiSelectorServiciesListView.setOnCheckItemListener(this);
        emptyText = v.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        nextButton = v.findViewById(R.id.next_button);
        // Reusing the cached catalogue skips the request when the user returns to this step; the
        // handler below stores a fresh result in this same cache.
        if(((ClientApplication)activity.getApplication()).getHeadquarterServices()!=null){
            setDataServicesPlaces(((ClientApplication)activity.getApplication()).getHeadquarterServices());
        }else {
            PlaceManager.getListServicesPlaces(activity, handler);
        }
		return v;
	}

    //region HANDLER
    AsyncRequestManager handler = new AsyncRequestManager(new AsyncHandler() {

        @Override
        public void onSuccess(Object result) {
            HeadquarterServices headquarterServices =(HeadquarterServices) result;
            ((ClientApplication)activity.getApplication()).setHeadquarterServices(headquarterServices);
            setDataServicesPlaces(headquarterServices);
        }

        @Override
        public void onFailure(int statusCode, String message) {
            emptyText.setVisibility(View.VISIBLE);
        }
    });

    /**
     * Rebuilds the rows from scratch on each call, so a later load replaces rather than appends.
     * Example: services with ids 1, 2, 3 and stored ids [3] give flags false, false, true.
     */
    private void setDataServicesPlaces(HeadquarterServices headquarterServices){
        services = new ArrayList<>();
        for(int i=0;i<headquarterServices.getServices().size();i++){
            boolean isSelected = checkIfServiceIsSelected(headquarterServices.getServices().get(i));
            services.add(new Pair<>(headquarterServices.getServices().get(i).getName(), isSelected));
        }
        multiSelectorServiciesListView.setItems(services);
        // Attaching the listener only after the rows exist means onClick never runs before the
        // services list has been built.
        nextButton.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Looks only at the first place of the business. A null id list means nothing is selected, and
     * the loop stops at the first stored id equal to the service's id.
     */
    private boolean checkIfServiceIsSelected(Service service){
        boolean result = false;
        if(activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getServicesid()!=null) {
            for (int j = 0; j < activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getServicesid().size() && !result; j++) {
                if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getServicesid().get(j).equals(service.getId())) {
                    result = true;
                }
            }
        }
        return result;
    }
    //endregion

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_button:{
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_services_next");
                // Index i of the rows matches index i of this cached catalogue because the rows
                // were built from it in the same order.
                HeadquarterServices headquarterServices = ((ClientApplication)activity.getApplication()).getHeadquarterServices();
                List<String> list = new ArrayList<>();
                for(int i=0;i<services.size();i++){
                    if(services.get(i).second)
                        list.add(headquarterServices.getServices().get(i).getId());
                }
                // Replaces the whole id list on the first place; with nothing checked, an empty
                // list is stored rather than null.
                activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setServicesid(list);
                if(list.size()>0)
                    ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "event_services_selectedServices");
                // move on to the next registration section
                Intent intentServices = new Intent();
                // The section extra tells the host activity which step to show next, here step
                // five.
                intentServices.putExtra("ProfileCompleteRegisterActivity:section", ProfileCompleteRegisterActivity.SECTION_STEP_FIVE_MAIN);
                activity.updateSectionFromIntent(intentServices);
            }
            break;
        }
    }

    /**
     * Only records an analytics event; the checked state is read from the rows when next is
     * pressed.
     */
    @Override
    public void onCheckedItem(int position) {
        ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Profile", "act_services_selectService");
    }
}
