/*
 * Shows the current user's plans in a list. Each onResume registers with the event bus and queues
 * a JobMyPlans background job. Its result comes back as a PlansEvent in onLoadMyPlansFinished,
 * which either fills the list through PlanClientListAdapter or shows an empty-state view inflated
 * from a ViewStub. Tapping a plan opens its detail with removal turned on.
 */
package com.melnedor.client.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.melnedor.client.DetailPlanActivity;
import com.melnedor.client.R;
import com.melnedor.client.adapter.PlanClientListAdapter;
import com.melnedor.client.enums.PlanCategory;
import com.melnedor.client.event.PlansEvent;
import com.melnedor.client.job.JobMyPlans;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.jobs.CustomMainJob;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import java.util.List;

public class MyPlansFragment extends BaseFragment {

	private View v;
	private ListView list;
	/**
	 * Replaced on each successful load. The click listener reads rows from it by position, so it
	 * must match the adapter's data.
	 */
	private List<Plan> mPlans;
	private PlanClientListAdapter adapter;

	/**
	 * Attached only in drawPlans, so rows become clickable once plans have been drawn.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			goToPlanDetail(mPlans.get(position));
		}
	};

	private TextView tittle;
	private ProgressBar progressBar;
	/**
	 * Kept because a ViewStub can be inflated only once, so later empty results just make this
	 * view visible again.
	 */
	private View inflatedView;

	public static BaseFragment newInstance() {
		MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_myPlans");
		return new MyPlansFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_my_plans_layout, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		// Views are looked up here, before onResume starts the first load that uses them.
		list = (ListView) v.findViewById(R.id.my_plan_list);
		tittle = (TextView) v.findViewById(R.id.txt_title_my_plan);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

	}

	private void getMyPlans() {
        // Clears the old rows while a fresh load runs, so stale plans are not shown under the
        // progress bar.
        if (adapter != null) {
            list.setAdapter(null);
        }

        progressBar.setVisibility(View.VISIBLE);

        LogD.d("X-NET", "getMyPlansClient:: Obtenemos los planes de un usuario");
        JobQueueManager.getInstance().addJobInBackground(new JobMyPlans());
	}

    @Subscribe
    public void onLoadMyPlansFinished(PlansEvent event) {
        // Events that arrive after the fragment is detached are dropped. A null response counts as
        // a failure: its error code goes to checkSelectedCompanyError, and then the empty state is
        // shown.
        if (isAdded()) {
            if (event.getResponse() != null) {
                onSuccess(event);
            } else {
                checkSelectedCompanyError(CustomMainJob.getErrorData(event.getError()).getCode());
                onFailure();
            }
        }
    }

    public void onSuccess(final PlansEvent event) {
        mPlans = (List<Plan>) event.getResponse().getData();

        LogD.d("X-NET", "getMyPlansClient:: onSuccess " + mPlans.size());

        // For example, three plans show the title and the list, while an empty list hides the
        // title and shows the no-plans view. The progress bar is hidden in both cases.
        if (mPlans.size() > 0) {
            tittle.setVisibility(View.VISIBLE);
            // Mostramos la lista de planes del cliente
            drawPlans();
        } else {
            tittle.setVisibility(View.GONE);
            loadViewNoPlan();
        }

        progressBar.setVisibility(View.GONE);
    }

    public void onFailure() {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            loadViewNoPlan();
        }
    }

	private void loadViewNoPlan() {

		ViewStub viewStub = (ViewStub) v.findViewById(R.id.my_plans_no_exist);

		// Once the stub has been inflated it is gone from the hierarchy, so findViewById returns
		// null and only this branch runs. On the first empty result, the branch below inflates the
		// stub and fills in the no-plans icon and texts.
		if (inflatedView != null) {
			inflatedView.setVisibility(View.VISIBLE);
		}

		if (viewStub != null) {

			inflatedView = viewStub.inflate();

			ImageView iconNodata = (ImageView) inflatedView.findViewById(R.id.no_data_image);
			iconNodata.setImageResource(R.drawable.no_my_plan_icon);

			TextView tittle = (TextView) inflatedView.findViewById(R.id.no_data_tittle);
			tittle.setText(this.getResources().getText(R.string.my_plan_no_plans_tittle));

			TextView text = (TextView) inflatedView.findViewById(R.id.no_data_text);
			text.setText(this.getResources().getText(R.string.my_plan_no_plans_text));
			inflatedView.setVisibility(View.VISIBLE);
		}

	}

	private void drawPlans() {
		// Passes 0.0 for both device coordinates, while PlansFragment passes the coordinates it
		// used for its request.
		adapter = new PlanClientListAdapter(activity, mPlans, PlanCategory.MY_PLAN, 0.0d, 0.0d);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);
	}

	private void goToPlanDetail(Plan plan) {
		MainApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_myPlans_detailPlan");
		Intent intent = new Intent(getActivity(), DetailPlanActivity.class);
		intent.putExtra("MainActivity:plan", plan);
        // "isRemovePlan" is true here and false in PlansFragment.
        intent.putExtra("isRemovePlan", true);
        startActivity(intent);
	}

    @Override
    public void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
        getMyPlans();
    }

	@Override
	public void onPause() {
		super.onPause();
        BusManager.getInstance().unregister(this);

		// Hiding the empty state lets the load on the next onResume decide again whether it
		// appears.
		if (inflatedView != null) {
			inflatedView.setVisibility(View.GONE);
		}
	}

}
