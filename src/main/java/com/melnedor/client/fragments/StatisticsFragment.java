/*
 * Shows statistics for the first place of the logged-in user's business, as a header of four
 * totals over a list of per-plan statistics. onActivityCreated registers the fragment on the bus
 * and queues JobStatisticsPlaceInfo for that place. The job's StatisticsGetStatsInfoEvent arrives
 * in onGetMyStatsInfoFinished, which either draws the header and list or shows a no-data view
 * inflated from a ViewStub. If there is no user, business or first place, no job is queued and the
 * no-data view is shown straight away.
 */
package com.melnedor.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.melnedor.client.R;
import com.melnedor.client.adapter.StatisticListAdapter;
import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.event.StatisticsGetStatsInfoEvent;
import com.melnedor.client.job.JobStatisticsPlaceInfo;
import com.melnedor.client.model.StatsData;
import com.melnedor.client.model.StatsPlace;
import com.melnedor.client.model.StatsPlan;
import com.melnedor.client.ui.TableBoxView;
import com.melnedor.liblib.app.MainApplication;
import com.melnedor.liblib.bus.BusManager;
import com.melnedor.liblib.jobs.CustomMainJob;
import com.melnedor.liblib.managers.JobQueueManager;
import com.melnedor.liblib.utils.LogD;

import java.util.List;

public class StatisticsFragment extends BaseFragment {

    private ListView list;
    private ProgressBar progressBar;
    private View v;
    private View inflatedView;

    public static BaseFragment newInstance() {
        // The analytics screen value is pushed on every call, when the fragment is created rather
        // than when it is shown.
        MainApplication.getInstance().getAnalyticsManager().pushScreenValues("nav_statistics");
        return new StatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept because views are looked up from it later, in onActivityCreated and in
        // loadViewNoPlan.
        v = inflater.inflate(R.layout.fragment_statistics_layout, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onActivityCreated; after this no result event reaches the
        // fragment.
        BusManager.getInstance().unregister(this);
    }

    /**
     * Views are looked up here from v, set in onCreateView. getStats needs progressBar set first.
     * The fragment is registered from here until onDestroyView, so a result posted while the screen
     * is paused still reaches it.
     */
    @Override
    public void onActivityCreated (Bundle state){
        super.onActivityCreated(state);
        list = (ListView)v.findViewById(R.id.stats_list);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        BusManager.getInstance().register(this);
        getStats();
    }

    private void getStats(){
        LogD.d("X-NET", "getMyPlansClient:: Obtenemos los planes de un usuario");
        // Both the success and the failure paths hide the progress bar again.
        progressBar.setVisibility(View.VISIBLE);

        // Only the place at index 0 is queried. If the user, the business or that place is null,
        // the failure path runs with a null event.
        if (ClientApplication.getInstance().getCokeUser() != null && ClientApplication.getInstance().getCokeUser().getBusiness() != null
                && ClientApplication.getInstance().getCokeUser().getBusiness().getPlace(0) != null) {
            JobQueueManager.getInstance().addJob(new JobStatisticsPlaceInfo(ClientApplication.getInstance().getCokeUser().getBusiness().getPlace(0).getId()));
        }
        else {
            onFailure(null);
        }
    }

    @Subscribe
    public void onGetMyStatsInfoFinished(StatisticsGetStatsInfoEvent event) {
        // A null response marks a failed request; the error is then read from the same event.
        if (event.getResponse() != null) {
            onSuccess(event);
        }
        else {
            onFailure(event);
        }
    }

    private void onSuccess(StatisticsGetStatsInfoEvent event) {
        // The response data is cast to StatsData, so the job must post that type.
        drawList((StatsData)event.getResponse().getData());
        progressBar.setVisibility(View.GONE);
    }

    private void onFailure(StatisticsGetStatsInfoEvent event) {
        progressBar.setVisibility(View.GONE);

        if (event != null) {
            // The error code is handed to checkSelectedCompanyError from the base class; with a
            // null event (no place to query) that step is skipped. The no-data view is shown in
            // both cases.
            checkSelectedCompanyError(CustomMainJob.getErrorData(event.getError()).getCode());
        }
        loadViewNoPlan();
    }

    private void drawList(StatsData statsData){
        // Null statsData draws nothing and does not show the no-data view; onSuccess still hides
        // the progress bar.
        if (statsData != null) {
            StatsPlace statsClient = buildStatsClient(statsData);
            List<StatsPlan> statsPlan = buildStatsPlan(statsData);
            // Building the header needs getString and the activity, so nothing is drawn once the
            // fragment has been detached.
            if (isAdded()) {
                addHeaderStatsClient(statsClient, statsPlan);
                list.setAdapter(new StatisticListAdapter(activity, statsPlan));

                // With no plan statistics, the header still shows the place totals and the no-data
                // view is shown as well.
                if (statsPlan.size() == 0){
                    loadViewNoPlan();
                }
            }
        }
    }

    private void loadViewNoPlan() {
        // A ViewStub is removed from the hierarchy when it is inflated, so this lookup returns
        // null on later calls. Those calls only make the view kept in inflatedView visible again.
        ViewStub viewStub = (ViewStub) v.findViewById(R.id.my_plans_stats_no_exist);

        if (inflatedView != null) {
            inflatedView.setVisibility(View.VISIBLE);
        }

        if (viewStub != null) {
            inflatedView = viewStub.inflate();

            ImageView iconNodata = (ImageView)inflatedView.findViewById(R.id.no_data_image);
            iconNodata.setImageResource(R.drawable.no_my_plan_icon);


            TextView tittle = (TextView)inflatedView.findViewById(R.id.no_data_tittle);
            tittle.setText(getResources().getText(R.string.my_plan_no_plans_tittle));

            TextView text = (TextView)inflatedView.findViewById(R.id.no_data_text);
            text.setText(getResources().getText(R.string.my_plan_no_plans_text));

            inflatedView.setVisibility(View.VISIBLE);
        }
    }

    private StatsPlace buildStatsClient(StatsData statsData){
        return statsData.getStatsPlace();
    }

    private List<StatsPlan> buildStatsPlan(StatsData statsData){
        return statsData.getStatsPlan();
    }

    private void addHeaderStatsClient(StatsPlace statsClient,List<StatsPlan> statsPlans){
        // Inflated with no parent, so the layout's root attributes are not applied against a
        // container.
        View v = activity.getLayoutInflater().inflate(R.layout.statistic_header_item, null);
        TableBoxView opinion = (TableBoxView) v.findViewById(R.id.header_opinion);
        TableBoxView plan = (TableBoxView) v.findViewById(R.id.header_plan);
        TableBoxView favo = (TableBoxView) v.findViewById(R.id.header_fav);
        TableBoxView rede = (TableBoxView) v.findViewById(R.id.header_redemptions);

        // Hides the plan-statistics title when there are no plan rows to head.
        if (statsPlans.size() == 0){
            TextView txtTitleStats = (TextView)v.findViewById(R.id.txt_title_stats_plans);
            txtTitleStats.setVisibility(View.GONE);
        }

        opinion.setTitle(getString(R.string.client_opinion));
        opinion.setValue(statsClient.getComments());

        plan.setTitle(getString(R.string.client_plan));
        plan.setValue(statsClient.getPlans());

        favo.setTitle(getString(R.string.client_fav));
        favo.setValue(statsClient.getFavourites());

        rede.setTitle(getString(R.string.client_red));
        rede.setValue(statsClient.getRedemptions());

        // The header sits above the adapter's rows and scrolls with them.
        list.addHeaderView(v);
    }

}
