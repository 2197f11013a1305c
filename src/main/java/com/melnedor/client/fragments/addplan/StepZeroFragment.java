/*
 * First step of the add-plan flow: shows the stored plan types in a list and, on a tap, sets the
 * chosen type on the shared plan and asks the listener to move to step one. onActivityCreated gets
 * the plan from AddPlanActivity and loads the types before findViews builds the adapter, because
 * the adapter is built from that list.
 */
package com.melnedor.client.fragments.addplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnedor.client.AddPlanActivity;
import com.melnedor.client.BaseFragmentPlan;
import com.melnedor.client.ChangeSectionListener;
import com.melnedor.client.R;
import com.melnedor.client.adapter.PlanTypeAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.PlanType;

import java.util.List;

public class StepZeroFragment extends BaseFragmentPlan {
    private ListView categoryList;
    Plan plan;
    /**
     * Adapter positions index into this list, so it must stay in the order given to the adapter.
     */
    List<PlanType> planTypes;
    private ChangeSectionListener listener;

    public static BaseFragmentPlan newInstance() {
        ClientApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_planType");
        return new StepZeroFragment();
    }

    @Override
    public void setChangeSectionListener(ChangeSectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_select, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The cast needs the host to be an AddPlanActivity.
        plan = ((AddPlanActivity) activity).getPlan();
        getPlanTypes();
        findViews();
    }

    private void getPlanTypes() {
        planTypes = PreferencesManager.getPlanTypes(getActivity());
    }

    private void findViews() {
        categoryList = (ListView) getView().findViewById(R.id.category_list);
        // Clicks arrive as positions in planTypes, not as the PlanType objects themselves.
        PlanTypeAdapter adapter = new PlanTypeAdapter(activity, planTypes, new PlanTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                ClientApplication.getInstance().getAnalyticsManager().pushEventValues("Plan", "act_planType_select");
                plan.setPlanType(planTypes.get(position));
                // Needs setChangeSectionListener to have been called before a tap, or this throws
                // a NullPointerException.
                listener.setChangeSection(AddPlanActivity.STEP_ONE);
            }
        });
        categoryList.setAdapter(adapter);
    }


}
