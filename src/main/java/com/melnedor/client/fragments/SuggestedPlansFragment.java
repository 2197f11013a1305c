/*
 * Lists plan templates that a business can turn into its own plans. Once the view exists, a user
 * with at least one place gets a background JobPreloadedPlans; otherwise the complete-profile
 * dialog listener is asked to show its dialog. The PreloadPlansEvent comes back through the bus,
 * which this fragment listens to only between onResume and onPause, and fills the list or shows
 * the no-data view. Tapping a template ties it to the business's first place and opens
 * AddPlanActivity, at the preview step for fixed templates or at the first step for editable ones.
 */
package com.melnedor.client.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.MainActivity;
import com.melnedor.client.R;
import com.melnedor.client.adapter.PlanClientListAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.dialogs.listeners.ShowDialogListener;
import com.melnedor.client.enums.PlanCategory;
import com.melnedor.client.event.PreloadPlansEvent;
import com.melnedor.client.job.JobPreloadedPlans;
import com.melnedor.client.model.CokeUser;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Plan;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.managers.JobQueueManager;

import java.util.ArrayList;
import java.util.List;

public class SuggestedPlansFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private ChangeSectionListener listener;
    private PlanClientListAdapter adapter;
    private ListView listview;
    private View progress;
    private View noDataView;
    private ImageView noDataImage;
    private TextView noDataTittle;
    private View layoutTitle;
    /**
     * Compared case-insensitively with Plan.getType in onItemClick to choose the AddPlanActivity
     * step.
     */
    public static final String TYPE_FIXED = "fixed";
    public static final String TYPE_EDITABLE = "editable";
    /**
     * Holds the last loaded templates; onItemClick indexes it by row position, so it must match
     * the adapter's rows.
     */
    private List<Plan> plans;
    private ShowDialogListener dialogListener;

    public static SuggestedPlansFragment newInstance() {
        MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_templates");
        return new SuggestedPlansFragment();
    }

    public void setListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root attributes are not applied against a
        // container.
        View v = inflater.inflate(R.layout.fragment_suggested_plans, null);
        this.listview = (ListView) v.findViewById(R.id.listview);
        this.listview.setOnItemClickListener(this);
        this.progress = v.findViewById(R.id.progress);
        this.noDataView = v.findViewById(R.id.no_data);
        this.noDataImage = (ImageView)v.findViewById(R.id.no_data_image);
        this.noDataTittle = (TextView)v.findViewById(R.id.no_data_tittle);
        this.layoutTitle = v.findViewById(R.id.layout_title);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CokeUser cokeUser = ClientApplication.getInstance().getCokeUser();
        // getBusiness is called without a null check, so a user here must have a business. A null
        // or empty place list leads to the dialog instead of a load.
        if (cokeUser != null && cokeUser.getBusiness().getPlaces() != null && cokeUser.getBusiness().getPlaces().size() != 0) {
            fillNoDataView();
            fillViews();
        } else {
            // dialogListener has no null check and must be set through
            // setListenerCompleteProfileDialog before the view is created.
            dialogListener.setOnShowDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so an event posted while the fragment is paused is not
        // delivered to it.
        BusManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    private void fillNoDataView() {
        noDataImage.setImageResource(R.drawable.no_suggested_plan_icon);
        noDataTittle.setText(R.string.plan_no_suggested_plans_tittle);
    }

    private void fillViews(){
        progress.setVisibility(View.VISIBLE);
        // The progress view stays visible until onSuccess or noDataResult hides it.
        JobQueueManager.getInstance().addJobInBackground(new JobPreloadedPlans());

    }

    @Subscribe
    public void onLoadPreloadPlansFinished(PreloadPlansEvent event) {
        // The result can arrive after the fragment has been detached; it is then ignored.
        if (isAdded()) {
            if (event.getResponse() != null) {
                onSuccess(event);
            } else {
                onFailure();
            }

        }
    }

    public void onSuccess(PreloadPlansEvent event) {
        progress.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.VISIBLE);

        // Unchecked cast: the job must post a list of Plan as the response data.
        plans = (List<Plan>) event.getResponse().getData();
        // A null or empty list shows the same no-data view as a failed request.
        if (plans != null && plans.size() != 0) {
            // The adapter is created once. Later loads swap its items in place and hand it to the
            // list, which is a new one when the view has been created again.
            if(adapter == null) {
                adapter = new PlanClientListAdapter(activity, plans, PlanCategory.MY_PLAN, 0, 0);
                listview.setAdapter(adapter);
            }else {
                adapter.setItems(plans);
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }
        } else {
            noDataResult();
        }
    }

    /**
     * A failed request shows the same no-data view as an empty result.
     */
    public void onFailure() {
        noDataResult();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_tamplates_create");
        // No header is added to this list, so the row position indexes plans directly.
        Plan plan = plans.get(position);
        // The template's own id is recorded as the origin of the plan being created from it.
        plan.setTemplateOrigin(plan.getId());

        CokeUser cokeUser = ClientApplication.getInstance().getCokeUser();
        // The plan's place list is replaced by a new list holding only the first place; with no
        // places the plan keeps its own list.
        if (cokeUser.getBusiness().getPlaces() !=null && cokeUser.getBusiness().getPlaces().size()>0) {
            List<Place> placesList = new ArrayList<>();
            placesList.add(cokeUser.getBusiness().getPlaces().get(0));
            plan.setPlaceList(placesList);
        }

        // getType must not be null. A type that is neither fixed nor editable opens nothing,
        // though the analytics event has been sent and the plan already changed.
        if(plan.getType().equalsIgnoreCase(TYPE_FIXED)){
            changePreviewFragment(plan);
        }
        else if(plan.getType().equalsIgnoreCase(TYPE_EDITABLE)){
            changeDetailPlanFragment(plan);
        }
    }

    private void noDataResult() {
        progress.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.GONE);
    }

    private void changePreviewFragment(Plan plan){
        Intent i = new Intent(getActivity().getApplicationContext(), AddPlanActivity.class);
        i.putExtra("AddPlanActivity:plan", plan);
        i.putExtra("AddPlanActivity:section", AddPlanActivity.STEP_PREVIEW);
        // This is started on activity, not on the fragment, so the request does not come back to
        // this fragment's onActivityResult.
        activity.startActivityForResult(i, MainActivity.REQUEST_CREATE_PLAN);
    }

    private void changeDetailPlanFragment(Plan plan){
        Intent i = new Intent(getActivity().getApplicationContext(), AddPlanActivity.class);
        i.putExtra("AddPlanActivity:plan", plan);
        i.putExtra("AddPlanActivity:section", AddPlanActivity.STEP_ONE_PRELOAD_PLAN);
        // Same request code and extra keys as the preview path; only the section differs, and the
        // result again goes to the activity.
        activity.startActivityForResult(i, MainActivity.REQUEST_CREATE_PLAN);
    }

    public void setListenerCompleteProfileDialog(ShowDialogListener dialogListenerCompleteProfile) {
        this.dialogListener = dialogListenerCompleteProfile;
    }
}
