/*
 * Shows the languages from the application-wide HeadquarterServices as a multi-select list and
 * hands the checked language ids to the registration activity. onCreateView uses the services
 * already cached on the application when they exist. Otherwise it requests them through
 * PlaceManager, and the handler's success path caches the result and fills the list the same way.
 * setDataServicesPlaces builds items in the order of getLanguages(), and onClick relies on that
 * order to map each checked row back to a service id. Row taps only flip flags in items; nothing
 * reaches the activity until accept is pressed.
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

public class StepFiveLanguagesFragment extends StepRegistrationBaseFragment
        implements
            AdapterView.OnItemClickListener,
            View.OnClickListener {

    private View acceptButton;
    private MultiSelectorListAdapter adapter;
    private ListView list;
    private View emptyText;

    /**
     * Row label and checked flag for each language. Index i matches index i of the cached
     * getLanguages() list, which onClick depends on.
     */
    ArrayList<Pair<String, Boolean>> items;

    /**
     * Callback for the services request. Storing the result on the application lets onClick, and
     * later visits to this or the payment step, read it without another request.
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
            // On failure no adapter is set and only the empty text appears. The accept button
            // never gets its listener, because that is attached only in setDataServicesPlaces.
            emptyText.setVisibility(View.VISIBLE);
        }

    });

    public static Fragment newInstance() {
        ClientApplication.getInstance().getAnalyticsManager()
                .pushScreenValues("nav_languages");
        return new StepFiveLanguagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_step_five_languages_layout, container,
                false);

        list = (ListView) v.findViewById(R.id.list);
        emptyText = v.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        acceptButton = v.findViewById(R.id.accept_button);

        // Reuses the services already cached on the application so the request runs only when
        // nothing is cached yet.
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
     * Rebuilds items from scratch and attaches a new adapter. For languages A (id a, active) and B
     * (id b, inactive): if the first place has no language list, rows are A checked and B
     * unchecked; if it holds [b], rows are A unchecked and B checked.
     */
    private void setDataServicesPlaces(HeadquarterServices headquarterServices) {
        items = new ArrayList<Pair<String, Boolean>>();

        if (!checkIfDefaultActions()) {

            boolean printCheck;

            for (int i = 0; i < headquarterServices.getLanguages().size(); i++) {
                printCheck = checkIfIsSelected(headquarterServices.getLanguages().get(i));

                items.add(new Pair<String, Boolean>(headquarterServices.getLanguages().get(i)
                        .getName(), printCheck));
            }
        }
        else {

            for (int i = 0; i < headquarterServices.getLanguages().size(); i++) {
                items.add(new Pair<String, Boolean>(headquarterServices.getLanguages().get(i)
                        .getName(), headquarterServices.getLanguages().get(i).isActive()));
            }

        }

        adapter = new MultiSelectorListAdapter(activity, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        acceptButton.setOnClickListener(this);

    }

    /**
     * Scans the first place's language ids for this service's id and stops at the first match.
     * Returns false when places are null or empty or the place has no list.
     */
    private boolean checkIfIsSelected(Service service) {
        boolean found = false;
        if (activity.getTempEditDataCokeUser().getBusiness().getPlaces() != null && activity.getTempEditDataCokeUser().getBusiness().getPlaces().size() > 0) {
            Place place = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);
            if (place.getLanguages() != null) {
                for (int j = 0; j < place.getLanguages().size() && !found; j++) {
                    if (place.getLanguages().get(j).equals(service.getId())) {
                        found = true;
                    }
                }
            }
        }
        return found;
    }

    /**
     * True only when a first place exists and its language list is null, so the services' own
     * active flags serve as defaults. An empty list is not default, so every row starts unchecked;
     * with no places at all, every row is unchecked too.
     */
    private boolean checkIfDefaultActions() {
        boolean isDefault = false;
        if (activity.getTempEditDataCokeUser().getBusiness().getPlaces() != null && activity.getTempEditDataCokeUser().getBusiness().getPlaces().size() > 0) {
            Place place = activity.getTempEditDataCokeUser().getBusiness().getPlaces().get(0);
            if (place.getLanguages() == null) {
                isDefault = true;
            }
        }
        return isDefault;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_button:
                ClientApplication
                        .getInstance()
                        .getAnalyticsManager()
                        .pushEventValues("Profile",
                                "act_languages_accept");
                // Reads the cache again. It must still hold the list items was built from, or
                // positions would map to the wrong ids.
                List<Service> cachedLanguages = ((ClientApplication) activity.getApplication())
                        .getHeadquarterServices().getLanguages();

                List<String> languages = new ArrayList<>();
                // Collects ids in list order. With rows A unchecked and B checked, languages
                // becomes [b].
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).second) {
                        languages.add(cachedLanguages.get(i).getId());
                    }
                }

                activity.goFromLanguagesStepToNextStep(languages);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClientApplication
                .getInstance()
                .getAnalyticsManager()
                .pushEventValues("Profile",
                        "act_languages_select");
        // Pair is immutable, so the entry is replaced by a new one with the flag inverted, and the
        // adapter is told to redraw.
        items.set(position, new Pair<String, Boolean>(items.get(position).first, !items
                .get(position).second));
        adapter.notifyDataSetChanged();
    }

}
