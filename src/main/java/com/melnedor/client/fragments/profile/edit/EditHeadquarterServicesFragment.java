/*
 * Lets the user choose which services the first place offers, using a multi-select list. The
 * service catalogue comes from the application object when it is cached there. Otherwise a request
 * goes through PlaceManager, and its success callback caches the catalogue and then fills the
 * list. Each row pairs a service name with whether its id is already among the place's service
 * ids. On accept, checked rows are mapped back to ids by position, so the rows and the catalogue
 * must keep the same order.
 */
package com.melnedor.client.fragments.profile.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnedor.client.R;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.Service;
import com.melnedor.client.ui.MultiSelectorListView;

import java.util.ArrayList;
import java.util.List;

public class EditHeadquarterServicesFragment extends EditProfileBaseFragment implements View.OnClickListener {

    private MultiSelectorListView multiSelectorServiciesListView;
    /**
     * Rows in catalogue order, each a name and a checked flag. The field stays null until the
     * catalogue is shown, and the accept handler relies on that.
     */
    private ArrayList<Pair<String, Boolean>> services;
    private View emptyText;
    private View acceptButton;

    /**
     * On success the catalogue is cached in the application before the rows are built, so later
     * openings skip the request. On failure only the empty message is shown.
     */
    AsyncRequestManager handler = new AsyncRequestManager(new AsyncHandler() {
        @Override
        public void onSuccess(Object data) {
            HeadquarterServices headquarterServices = ((HeadquarterServices) data);
            ((ClientApplication) activity.getApplication()).setHeadquarterServices(headquarterServices);
            setDataServicesPlaces(headquarterServices);
        }

        @Override
        public void onFailure(int statusCode, String data) {
            emptyText.setVisibility(View.VISIBLE);
        }
    });

    public EditHeadquarterServicesFragment() {
    }

    public static Fragment newInstance() {
        return new EditHeadquarterServicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_edit_headquarter_services, container, false);
        multiSelectorServiciesListView = (MultiSelectorListView) v.findViewById(R.id.multiSelectorServiciesListView);
        emptyText = v.findViewById(R.id.empty_text);
        // Hidden at first; only a failed request shows it.
        emptyText.setVisibility(View.GONE);

        acceptButton = v.findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(this);

        // A cached catalogue fills the list at once; without one, the list stays empty until the
        // request answers.
        if (((ClientApplication) activity.getApplication()).getHeadquarterServices() != null)
            setDataServicesPlaces(((ClientApplication) activity.getApplication()).getHeadquarterServices());
        else {
            PlaceManager.getListServicesPlaces(activity, handler);
        }

        return v;
    }

    private void setDataServicesPlaces(HeadquarterServices headquarterServices) {
        services = new ArrayList<>();
        boolean selected;
        // One row per service in catalogue order, checked when the service's id is among the
        // place's ids.
        for (int i = 0; i < headquarterServices.getServices().size(); i++) {
            selected = checkIfServiceIsSelected(headquarterServices.getServices().get(i));
            services.add(new Pair<>(headquarterServices.getServices().get(i).getName(), selected));
        }
        multiSelectorServiciesListView.setItems(services);
        acceptButton.setOnClickListener(this);
    }

    /**
     * Scans the place's service ids with equals and stops at the first match. A null id list means
     * no service starts checked.
     */
    private boolean checkIfServiceIsSelected(Service service) {
        boolean selected = false;
        if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getServicesid() != null) {
            for (int j = 0; j < activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getServicesid()
                    .size() && !selected; j++) {
                if (activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).getServicesid().get(j)
                        .equals(service.getId())) {
                    selected = true;
                }
            }
        }
        return selected;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_button:
                // Until the service list has come there is nothing to choose from, and the place
                // keeps its services.
                if (services == null) {
                    break;
                }
                // The cache is set before services is built on both paths, so this catalogue
                // matches the rows shown.
                HeadquarterServices headquarterServices = ((ClientApplication) activity.getApplication())
                        .getHeadquarterServices();
                List<String> list = new ArrayList<>();

                // Row i maps to catalogue entry i, so rows 0 and 2 checked add the ids of services
                // 0 and 2. Checked state is read back from services, so the result depends on the
                // list view updating that same list.
                for (int i = 0; i < services.size(); i++) {
                    if (services.get(i).second) {
                        list.add(headquarterServices.getServices().get(i).getId());
                    }
                }

                // Replaces the place's whole id list, so a selection with no rows checked stores
                // an empty list.
                activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0).setServicesid(list);
                activity.onBackPressed();
                break;
        }
    }
}
