/*
 * Shows the ratings of one place in a list. The place arrives as a fragment argument,
 * onActivityCreated looks up the views and starts the request, and the result comes back as a
 * GetAllRatingsEvent on the shared bus. The fragment listens on the bus only between onResume and
 * onPause, so an event posted while it is paused is not handled here. The progress bar shows while
 * loading and is hidden on every outcome. A missing place, or an empty result, shows the empty
 * message instead of the list. The adapter's denounce callback opens DenounceActivity with the
 * same place.
 */
package com.melnedor.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.melnedor.client.DenounceActivity;
import com.melnedor.client.R;
import com.melnedor.client.adapter.AssessmentAdapter;
import com.melnedor.client.event.GetAllRatingsEvent;
import com.melnedor.client.job.JobGetAllRatings;
import com.melnedor.client.managers.AssessmentManager;
import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.model.Assessment;
import com.melnedor.client.model.Place;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import java.util.ArrayList;

public class AssessmentFragment extends Fragment implements AssessmentAdapter.GoDenounceListener {

    public static final String TAG = AssessmentFragment.class.getSimpleName();
    private ListView listView;
    private ArrayList<Assessment> mAssessments;
    private AssessmentAdapter mAdapter;
    private Activity activity;
    private TextView emptyView;
    private View v;
    private Place place;
    private ProgressBar progressBar;

    /**
     * Stores the place under the key "place", which onCreateView reads back with the same key.
     */
    public static Fragment newInstance(Place place) {
        // Instantiate a new fragment
        Fragment f = new AssessmentFragment();

        Bundle args = new Bundle();
        args.putSerializable("place", place);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_messages_list_layout, container, false);
        // Reading the place from the arguments rather than from a field means it is still there
        // when Android re-creates the fragment.
        place = (Place) getArguments().getSerializable("place");
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        findViews();
        getAssessments();
    }

    /**
     * Does nothing once the fragment is detached. With a place id it queues JobGetAllRatings and
     * calls AssessmentManager for the same id. The list itself is filled from the
     * GetAllRatingsEvent handled in onLoadAllRatings. A null place or a null id skips the request
     * and shows the empty message.
     */
    private void getAssessments() {
        if (isAdded()) {
            // Comprobamos que haya un sitio con identificador
            if (place != null && place.getId() != null) {
                String placeId = place.getId();
                progressBar.setVisibility(View.VISIBLE);
                JobQueueManager.getInstance().addJob(new JobGetAllRatings(placeId));
                AssessmentManager.getAllRatings(getActivity(), placeId, ratingsHandler);
            } else {
                loadViewNoPlan();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private AsyncHandlerCheckErrorsLibrary ratingsHandler = new AsyncHandlerCheckErrorsLibrary() {

        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailure(Context context, int errorCode, String errorMessage, Object data) {
        }
    };

    private void loadViewNoPlan() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Uses getView(), so it can only run after onCreateView has returned, which onActivityCreated
     * ensures. Both lookups read the same inflated layout v.
     */
    private void findViews() {
        listView = (ListView) getView().findViewById(R.id.list_view);
        emptyView = (TextView) v.findViewById(R.id.no_data_message);
    }

    /**
     * Builds a new adapter over mAssessments on each call and passes this fragment as the denounce
     * listener, then swaps the empty message for the list.
     */
    private void setAdapter() {
        mAdapter = new AssessmentAdapter(activity, mAssessments, this);
        listView.setAdapter(mAdapter);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the rated user's name, then starts DenounceActivity with the current place as its only
     * extra; the assessment itself is not passed on.
     */
    @Override
    public void setGoDenounce(Assessment assessment) {
        LogD.d("X-NET", "Denunciemos a [" + assessment.getNameUser() + "]");
        Intent intent = new Intent(getActivity(), DenounceActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("place", place);
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * Registration here pairs with the unregister in onPause, so bus events arrive only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    /**
     * A null response is the failure case, and it only hides the progress bar. On success, the
     * data is cast to a list of assessments. With three items the adapter is set, while with zero
     * the empty message is shown. The isAdded checks skip all view work once the fragment is
     * detached.
     */
    @Subscribe
    public void onLoadAllRatings(GetAllRatingsEvent event) {
        if (event.getResponse() != null) {
            if (isAdded()) {
                mAssessments = (ArrayList<Assessment>) event.getResponse().getData();

                if (mAssessments.size() > 0) {
                    setAdapter();
                } else {
                    loadViewNoPlan();
                }
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
