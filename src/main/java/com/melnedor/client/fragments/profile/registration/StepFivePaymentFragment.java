/*
 * Shows the payment forms from the application-wide HeadquarterServices as a multi-select list and
 * passes the checked payment ids to the registration activity. The services come from the
 * application cache, or from a PlaceManager request whose handler caches them and then builds the
 * list. Initial checks come from the first place's pay forms, or from each service's active flag
 * when the place has none yet. Rows are built in the order of getPayments(), and the accept
 * handler maps checked positions back to ids by that same order.
 */
package com.melnedor.client.fragments.profile.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnedor.client.R;
import com.melnedor.client.adapter.MultiSelectorListAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlaceManager;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Service;

import java.util.ArrayList;
import java.util.List;

public class StepFivePaymentFragment extends StepRegistrationBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View acceptButton;
    private ListView list;
    private View emptyText;

    /**
     * Adapter over items; onItemClick notifies it after each change.
     */
    MultiSelectorListAdapter adapter;
    /**
     * Label and checked flag per payment, aligned by index with the cached getPayments() list.
     */
    private ArrayList<Pair<String, Boolean>> items;

    /**
     * Success caches the services on the application and builds the rows. Failure only shows the
     * empty text and leaves accept without a listener.
     */
    AsyncRequestManager handler = new AsyncRequestManager(new AsyncHandler() {

        @Override
        public void onSuccess(Object result) {
            HeadquarterServices headquarterServices = ((HeadquarterServices) result);
            ((ClientApplication) activity.getApplication())
                    .setHeadquarterServices(headquarterServices);

            setDataServicesPlaces(headquarterServices);

        }

        @Override
        public void onFailure(int statusCode, String error) {
            emptyText.setVisibility(View.VISIBLE);
        }

    });

    public static Fragment newInstance() {
        ClientApplication.getInstance().getAnalyticsManager()
                .pushScreenValues("nav_payForms");
        return new StepFivePaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_step_five_payment_layout,
                container, false);

        list = (ListView) v.findViewById(R.id.list);
        emptyText = v.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        acceptButton = v.findViewById(R.id.accept_button);

        // A cached result skips the network request altogether.
        if (((ClientApplication) activity.getApplication()).getHeadquarterServices() != null) {
            setDataServicesPlaces(((ClientApplication) activity.getApplication())
                    .getHeadquarterServices());
        }
        else {
            PlaceManager.getListServicesPlaces(activity, handler);
        }

        return v;
    }

    /**
     * Also attaches the accept listener, so accept works only after rows exist. For payments P1
     * (active) and P2 (inactive) with no stored pay forms, rows are P1 checked and P2 unchecked.
     */
    private void setDataServicesPlaces(HeadquarterServices headquarterServices) {
        items = new ArrayList<>();

        if (!checkIfDefaultActions()) {

            boolean printCheck;

            for (int i = 0; i < headquarterServices.getPayments().size(); i++) {
                printCheck = checkIfIsSelected(headquarterServices.getPayments().get(i));

                items.add(new Pair<String, Boolean>(headquarterServices.getPayments().get(i)
                        .getName(), printCheck));
            }
        }
        else {

            for (int i = 0; i < headquarterServices.getPayments().size(); i++) {
                items.add(new Pair<String, Boolean>(headquarterServices.getPayments().get(i)
                        .getName(), headquarterServices.getPayments().get(i).isActive()));
            }

        }

        adapter = new MultiSelectorListAdapter(activity, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        acceptButton.setOnClickListener(this);

    }

    /**
     * Checks whether this service's id appears among the first place's stored pay form ids,
     * stopping at the first match. Returns false with no places or no list.
     */
    private boolean checkIfIsSelected(Service service) {
        boolean found = false;
        if (activity.getTempEditDataCokeUser().getBusiness().getPlaces() != null && activity.getTempEditDataCokeUser().getBusiness().getPlaces().size() > 0) {
            Place place = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);
            if (place.getPayForms() != null) {
                for (int j = 0; j < place.getPayForms().size() && !found; j++) {
                    if (place.getPayForms().get(j).equals(service.getId())) {
                        found = true;
                    }
                }
            }
        }
        return found;
    }

    /**
     * True only when a first place exists with a null pay form list. An empty list counts as a
     * real choice of none.
     */
    private boolean checkIfDefaultActions() {
        boolean isDefault = false;
        if (activity.getTempEditDataCokeUser().getBusiness().getPlaces() != null && activity.getTempEditDataCokeUser().getBusiness().getPlaces().size() > 0) {
            Place place = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);
            if (place.getPayForms() == null) {
                isDefault = true;
            }
        }
        return isDefault;
    }

    /**
     * Any click reaches this handler; only the accept button is given this listener.
     */
    @Override
    public void onClick(View v) {

        ClientApplication
                .getInstance()
                .getAnalyticsManager()
                .pushEventValues("Profile",
                        "act_payForms_accept");
        // Must be the same cached list the rows were built from, so row i maps to payment i.
        List<Service> cachedPayments = ((ClientApplication) activity.getApplication())
                .getHeadquarterServices().getPayments();

        List<String> payment = new ArrayList<>();
        // With rows P1 unchecked and P2 checked, payment becomes [P2].
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).second) {
                payment.add(cachedPayments.get(i).getId());
            }
        }

        activity.goFromPaymentStepToNextStep(payment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClientApplication
                .getInstance()
                .getAnalyticsManager()
                .pushEventValues("Profile",
                        "act_payForms_select");
        // Pair is immutable, so the entry is replaced with its flag inverted before the list
        // redraws.
        items.set(position, new Pair<String, Boolean>(items.get(position).first, !items
                .get(position).second));
        adapter.notifyDataSetChanged();
    }

}
